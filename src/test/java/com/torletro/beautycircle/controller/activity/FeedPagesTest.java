package com.torletro.beautycircle.controller.activity;

import static com.torletro.beautycircle.controller.activity.FeedTestSupport.ANN;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.count;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.fromLink;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.got;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.item;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.layOut;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.last;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.signInAnn;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.started;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.touch;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.controller.fragment.DailyHoroscopeFragment;
import com.torletro.beautycircle.controller.fragment.PlayerFragment;
import com.torletro.beautycircle.controller.fragment.ShopFragment;
import com.torletro.beautycircle.controller.fragment.YcsShopFragment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.model.network.NetworkUser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import signin.SignInActivity;
import standin.FeedServer;
import standin.StandInServers;
import w.PfImageView;

/**
 * Feed pages opened from their callers against the feed stand-in: the Alerts tab shows the notifications page, a
 * video post's cover plays the video full screen, a horoscope link with a sign opens that sign's horoscope, a daily
 * horoscope set to rotate turns to the next sign by itself, the top
 * bar's Search opens the search page, whose recommended users, shown once they come, open their list, which shows each
 * one's picture and posts, and a user in it is followed; each feed's cards show Like, Comment and Circle it in words;
 * the Me tab touched signed out shows the page of the user signed in after it, and of the next one after a sign-out.
 */
@RunWith(AppTestRunner.class)
public class FeedPagesTest {

    @Rule
    public final TestRule mountAndSignOut = FeedTestSupport.mountAndSignOut();

    /** The feed screens opened, closed after each test: an open feed keeps refreshing on account changes. */
    private final List<ActivityController<MainActivity>> feeds = new ArrayList<>();

    private MainActivity feed() {
        ActivityController<MainActivity> feed = Robolectric.buildActivity(MainActivity.class).setup();
        feeds.add(feed);
        return feed.get();
    }

    @After
    public void closeFeeds() {
        for (ActivityController<MainActivity> feed : feeds) {
            feed.pause().stop().destroy();
        }
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void alertsTabOpensTheNotificationsPage() throws Exception {
        MainActivity main = feed();
        until(NetworkSession::isInitialized);
        main.findViewById(R.id.bottom_bar_tab_notifications).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_main_panel);
        assertTrue(String.valueOf(page), page instanceof ShopFragment);
        YcsShopFragment web = child(page, YcsShopFragment.class);
        assertNotNull(web);
        assertEquals(R.id.web_fragment_container, web.getId());
        assertTrue(web.getView().findViewById(R.id.web_view).isShown());
        assertEquals("http://" + System.getProperty(StandInServers.HOST_PROPERTY) + ":" + StandInServers.FEED_PORT + "/files/store.html", shadowOf((android.webkit.WebView) web.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aVideoPostsCoverPlaysTheVideoFullScreen() throws Exception {
        String clip = "http://" + System.getProperty(StandInServers.HOST_PROPERTY) + ":" + StandInServers.FEED_PORT + "/files/clip.mp4";
        Post post = new Post();
        post.title = "Dance clip";
        post.attachments = new PostBase.PostAttachments();
        post.attachments.files = new ArrayList<>();
        PostBase.PostAttachmentFile file = new PostBase.PostAttachmentFile();
        file.metadata = "{\"redirectUrl\":\"" + clip + "\",\"width\":96,\"height\":96}";
        post.attachments.files.add(file);
        long id = NetworkPost.createPosts(FeedServer.TOKENS[0], "native", "YCP_LOOK", post, new ArrayList<>()).get().mainPost.postId;

        MainActivity feed = feed();
        until(() -> item(feed, "Dance clip") != null);
        PostActivity page = Robolectric.buildActivity(PostActivity.class, started(fromLink("ybc://post/" + id))).setup().get();
        until(() -> item(page, "Dance clip") != null);
        item(page, "Dance clip").findViewById(R.id.post_cover).performClick();
        Intent next = started(page);
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());

        FragmentActivity player = Robolectric.buildActivity(VideoPlayActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerFragment playing = (PlayerFragment) player.getSupportFragmentManager().findFragmentById(R.id.videoPlayerFragment);
        assertNotNull(playing);
        assertEquals(Uri.parse(clip), playing.getArguments().getParcelable("CONTENT_URI"));
        assertTrue(playing.getView().isShown());
    }

    @Test
    public void horoscopeLinkWithASignOpensThatSign() throws Exception {
        FragmentActivity list = Robolectric.buildActivity(FreeSampleListActivity.class, started(fromLink("ybc://horoscope?sign=leo"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getString(R.string.bc_horoscope_title_leo), ((TextView) list.findViewById(R.id.horoscope_name)).getText().toString());
        Fragment daily = list.getSupportFragmentManager().findFragmentById(R.id.bc_daily_horoscope);
        assertTrue(String.valueOf(daily), daily instanceof DailyHoroscopeFragment);
    }

    @Test
    public void aDailyHoroscopeSetToRotateTurnsToTheNextSignByItself() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DailyHoroscopeFragment daily = new DailyHoroscopeFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("BUNDLE_KEY_AUTO_ROTATION", true);
        arguments.putBoolean("BUNDLE_KEY_YMK_LAUNCHER_MODE", false);
        daily.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, daily).commitNow();
        until(daily::isAdapterReady);
        ViewPager signs = daily.getView().findViewById(R.id.daily_horo_viewpager);
        int shown = signs.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown + 1, signs.getCurrentItem());
    }

    /** The follow button of the user named name in the list's strip of users (null while none shows). */
    private static View followButton(PostListActivity users, String name) {
        ViewGroup strip = users.findViewById(R.id.bc_user_list_panel);
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            View user = strip.getChildAt(i);
            if (name.contentEquals(((TextView) user.findViewById(R.id.bc_publications_name)).getText())) {
                return user.findViewById(R.id.bc_publications_follow);
            }
        }
        return null;
    }

    /** The users in the list's strip whose picture has loaded (none while no strip shows). */
    private static int picturesShown(PostListActivity users) {
        ViewGroup strip = users.findViewById(R.id.bc_user_list_panel);
        int shown = 0;
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            shown += ((PfImageView) strip.getChildAt(i).findViewById(R.id.bc_publications_image)).hasBitmap() ? 1 : 0;
        }
        return shown;
    }

    /** The users whose posts the list holds (earlier posts of the stand-in may lie below the screen). */
    private static Set<Long> postCreators(RecyclerView list) {
        Set<Long> creators = new HashSet<>();
        for (Object post : list.getAdapter() == null ? new ArrayList<>() : ((PfPagingArrayAdapter<?, ?>) list.getAdapter()).getAll()) {
            creators.add(((Post) post).creator.userId);
        }
        return creators;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchTabsRecommendedUsersListShowsTheirPicturesAndPostsAndOneIsFollowed() throws Exception {
        signInAnn();
        NetworkSession.initSession().get();
        MainActivity main = feed();
        // Shop mode (the stand-in's startup answer) hides the bottom bar's Search tab; the top bar's Search shows.
        View search = main.findViewById(R.id.bc_home_search_btn);
        assertTrue(search.isShown());
        assertFalse(main.findViewById(R.id.bottom_bar_tab_search).isShown());
        PfPageSearchActivity page;
        View recommended;
        int asked = count("listPostByUser");
        // The stand-in answers under its lock: while the test holds it, the recommended users do not come.
        synchronized (StandInServers.feed()) {
            touch(main, search);
            Intent open = started(main);
            assertEquals(PfPageSearchActivity.class.getName(), open.getComponent().getClassName());
            page = Robolectric.buildActivity(PfPageSearchActivity.class, open).setup().get();
            recommended = page.findViewById(R.id.bc_view_search_recommend_outter);
            assertFalse("no recommended users (nor their tap) before they come", recommended.isShown());
        }
        until(recommended::isShown);
        recommended.performClick();
        PostListActivity users = Robolectric.buildActivity(PostListActivity.class, started(page)).setup().get();
        until(() -> followButton(users, "Bo") != null && followButton(users, "Bo").isShown());
        RecyclerView list = users.findViewById(R.id.bc_list_view);
        until(() -> picturesShown(users) == 3 && postCreators(list).size() == 3);
        assertEquals(3, picturesShown(users));
        // The page asks for those users' posts once their list came (a request of another page may come after it); on a
        // slow machine the wait above may run out with the pictures just shown and that request still on its way.
        BooleanSupplier askedForThem = () -> got("listPostByUser").subList(asked, count("listPostByUser")).stream().anyMatch(r -> "3,2,1".equals(r.get("userId")));
        until(() -> askedForThem.getAsBoolean() && postCreators(list).size() == 3);
        assertTrue(askedForThem.getAsBoolean());
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L, 3L)), postCreators(list));
        assertNotNull(item(users, ((Post) ((PfPagingArrayAdapter<?, ?>) list.getAdapter()).getItem(0)).title));
        int followed = count("followUser");
        try {
            TextView follow = (TextView) followButton(users, "Bo");
            assertEquals(users.getString(R.string.bc_follow), follow.getText().toString());
            Rect seen = new Rect();
            assertTrue(follow.getGlobalVisibleRect(seen));
            assertEquals("the strip shows the whole button", follow.getHeight(), seen.height());
            follow.performClick();
            until(() -> count("followUser") > followed);
            assertEquals("2", last("followUser", "targetId"));
            until(() -> followButton(users, "Bo").isSelected());
            assertEquals(users.getString(R.string.bc_following), ((TextView) followButton(users, "Bo")).getText().toString());
        } finally {
            NetworkUser.unfollowUser(ANN, 2L).get();
        }
    }

    /**
     * The shown page's header name line (its own, not the card's in the header's pager; "no avatar" after it while its
     * avatar shows none), bio and the creators of the posts its list holds, after a layout.
     */
    private static String mePage(MainActivity feed) {
        layOut(feed);
        View page = feed.getSupportFragmentManager().findFragmentById(R.id.fragment_main_panel).getView();
        ViewGroup header = (ViewGroup) page.findViewById(R.id.me_description).getParent();
        String name = "";
        String avatar = " no avatar";
        for (int i = 0; i < header.getChildCount(); i++) {
            View view = header.getChildAt(i);
            if (view.getId() == R.id.me_display_name) {
                name = ((TextView) view).getText().toString();
            } else if (view.getId() == R.id.me_avatar && ((PfImageView) view).hasBitmap()) {
                avatar = "";
            }
        }
        return name + avatar + " / " + ((TextView) page.findViewById(R.id.me_description)).getText() + " / " + postCreators(page.findViewById(R.id.bc_list_view));
    }

    /** The user of the email signs in on the sign-in screen. */
    private static void signIn(String email) throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.account_email)).setText(email);
        ((EditText) signIn.findViewById(R.id.account_password)).setText(FeedServer.PASSWORD);
        signIn.findViewById(R.id.account_sign_in).performClick();
        until(signIn::isFinishing);
    }

    @Test
    public void theMeTabTouchedSignedOutShowsAnnsPageAfterHerSignInThenBosAfterASwitch() throws Exception {
        MainActivity feed = feed();
        View me = feed.findViewById(R.id.bottom_bar_tab_me);
        View home = feed.findViewById(R.id.bottom_bar_tab_discover);
        touch(feed, me);
        touch(feed, home);
        signIn("ann@example.com");
        touch(feed, me);
        until(() -> mePage(feed).equals("Ann / Makeup and selfies / [1]"));
        assertEquals("Ann / Makeup and selfies / [1]", mePage(feed));
        FeedTestSupport.signOut(); // as the profile's Sign out does
        touch(feed, home);
        signIn("bo@example.com");
        touch(feed, me);
        until(() -> mePage(feed).equals("Bo / Fun stickers every day / [2]"));
        assertEquals("Bo / Fun stickers every day / [2]", mePage(feed));
        touch(feed, home);
        signIn("cy@example.com"); // a switch while Bo is signed in
        touch(feed, me);
        until(() -> mePage(feed).equals("Cy / Frames and scenes / [3]"));
        assertEquals("Cy / Frames and scenes / [3]", mePage(feed));
    }

    /** The view's place in the card. */
    private static Rect in(ViewGroup card, View view) {
        Rect at = new Rect(0, 0, view.getWidth(), view.getHeight());
        card.offsetDescendantRectToMyCoords(view, at);
        return at;
    }

    /**
     * What the card's Like, Comment and Circle it show, each its texts joined ("Comment 2"); a text that does not show
     * whole on one line within its control, itself within the card, as "?".
     */
    private static List<String> controls(ViewGroup card) {
        List<String> shown = new ArrayList<>();
        for (int id : new int[] {R.id.issue_btn_like, R.id.issue_btn_comment, R.id.issue_btn_circle_it}) {
            ViewGroup control = card.findViewById(id);
            Rect box = in(card, control);
            boolean whole = new Rect(0, 0, card.getWidth(), card.getHeight()).contains(box);
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < control.getChildCount(); i++) {
                if (control.getChildAt(i) instanceof TextView && control.getChildAt(i).isShown()) {
                    TextView text = (TextView) control.getChildAt(i);
                    boolean fits = box.contains(in(card, text)) && text.getLineCount() == 1
                            && text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight() >= text.getPaint().measureText(text.getText().toString());
                    texts.append(whole && fits ? text.getText() : "?").append(' ');
                }
            }
            shown.add(texts.toString().trim());
        }
        return shown;
    }

    /** The card of the post with the title in the page's list, the list scrolled down to it, from its top again at its end (null while none shows). */
    private static ViewGroup card(Activity page, String title) {
        RecyclerView list = layOut(page).findViewById(R.id.bc_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.post_title);
            if (shown != null && title.contentEquals(shown.getText())) {
                return (ViewGroup) list.getChildAt(i);
            }
        }
        if (list.canScrollVertically(1)) {
            list.scrollBy(0, 300);
        } else {
            list.scrollToPosition(0);
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachFeedsCardsShowLikeCommentAndCircleItInWordsWithAndWithoutACount() throws Exception {
        Post quiet = new Post();
        quiet.title = "Quiet card";
        quiet.attachments = new PostBase.PostAttachments();
        quiet.attachments.files = new ArrayList<>();
        PostBase.PostAttachmentFile file = new PostBase.PostAttachmentFile();
        file.metadata = "{\"width\":96,\"height\":96}";
        quiet.attachments.files.add(file);
        NetworkPost.createPosts(ANN, "native", "YCP_LOOK", quiet, new ArrayList<>()).get();
        // The trending feed's cards, then a horoscope's list of looks (the cards of the Following feed).
        Activity[] pages = {feed(), Robolectric.buildActivity(FreeSampleListActivity.class, started(fromLink("ybc://horoscope?sign=leo"))).setup().get()};
        for (Activity page : pages) {
            // Bo's "Second": liked, commented on and circled.
            until(() -> card(page, "Second") != null);
            List<String> some = controls(card(page, "Second"));
            assertTrue(some.toString(), some.get(0).matches("Like [1-9][0-9]*") && some.get(1).matches("Comment [1-9][0-9]*")
                    && some.get(2).matches("Circle it [1-9][0-9]*"));
            // Nobody has liked, commented on or circled Ann's new post yet.
            until(() -> card(page, "Quiet card") != null);
            assertEquals(Arrays.asList("Like", "Comment", "Circle it"), controls(card(page, "Quiet card")));
        }
    }
}
