/*
 * Tests drive the app's activities through Robolectric the way a user would, with taps, typed text
 * and deep links, and then check two things: what the screen shows and which requests reached the
 * feed server. The server side is read through `count`, which gives how many times a named call
 * was made, and `last`, which gives a parameter of the latest such call. Most tests follow the
 * same order: take a `count` snapshot, act, wait with `until` for both the new request and the
 * resulting screen, then assert. The private helpers turn a laid-out view tree into texts, tags,
 * rectangles or pictures that the assertions can compare.
 */
package com.torletro.beautycircle.controller.activity;

import static com.torletro.beautycircle.controller.activity.FeedTestSupport.ANN;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.count;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.fromLink;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.host;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.itemHolding;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.last;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.layOut;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.photo;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.settle;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.signInAnn;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.started;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.MeTabItem;
import com.renvivel.model.Model;
import com.torletro.beautycircle.model.Post;
import com.pf.common.utility.PromisedTask;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkSession;
import com.torletro.beautycircle.utility.AccountManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import signin.SignInActivity;
import standin.FeedServer;
import standin.StandInServers;
import w.PfImageView;

/**
 * The feed's jobs driven as a user does, against the feed stand-in server (standin.FeedServer): the feed lists
 * posts and pages on scrolling, a post is liked and commented, a post is written, a user signs in with email and
 * password, a profile, a search and the feed's trending tag list their posts, two trending tags stand side by side (and
 * show with Search on a cold start from ybc://discover) and leave the post list half the screen, the top bar shows
 * each of its controls whole, a trending keyword on the search page shows its picture, a circle is created and a post
 * circled into it shows there.
 */
@RunWith(AppTestRunner.class)
public class FeedJobsTest {
    /**
     * Every test starts from the state this rule leaves, so the sign-in test can assert a null
     * account token before any successful sign-in.
     */
    @Rule
    public final TestRule mountAndSignOut = FeedTestSupport.mountAndSignOut();

    /** The texts a view tree shows, after laying it out on the screen. */
    private static List<String> shown(Activity activity) {
        // `layOut` runs first, so visibility and sizes are settled before the walk. The texts come
        // back in depth-first order, and duplicates are kept.
        List<String> texts = new ArrayList<>();
        collect(layOut(activity), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // A hidden or gone view is skipped together with its whole subtree, so text inside a
        // collapsed panel never counts, even when its own view is VISIBLE.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and typed text are collected
        // as well. Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    private static long number(TextView view) {
        // Every non-digit is stripped before parsing, so "1,234 likes" becomes 1234. A text with
        // no digits at all makes `parseLong` throw.
        return Long.parseLong(view.getText().toString().replaceAll("[^0-9]", ""));
    }

    @Test
    public void feedListsPostsAndLoadsTheNextPageOnScrolling() throws Exception {
        // Twenty posts are created through the network call with Ann's token before the feed
        // opens. This ensures the first page, asked with limit 20, can be filled completely.
        for (int i = 0; i < 20; i++) {
            Post post = new Post();
            post.title = "Look " + i;
            post.content = "Look number " + i;
            NetworkPost.createPosts(ANN, "native", "YCP_LOOK", post, new ArrayList<>()).get();
        }
        // The snapshot lets the wait recognise a `listTrending` request made by this activity
        // rather than one made earlier.
        int asked = count("listTrending");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.bc_list_view);
        until(() -> count("listTrending") > asked && list.getAdapter() != null && list.getAdapter().getItemCount() >= 20);
        assertEquals("20", last("listTrending", "limit"));
        // The first page request carries no `next` parameter.
        assertNull(last("listTrending", "next"));
        assertTrue(shown(main).toString(), shown(main).contains("Look 19"));

        // `shown` lays the list out again after the scroll, so the rows near the end get bound and
        // the next page is asked for.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shown(main);
        // `asked + 1` means a second request was made. More than 22 items shows that rows were
        // appended, not merely replaced.
        until(() -> count("listTrending") > asked + 1 && list.getAdapter().getItemCount() > 22);
        // The second request carries `next` = "20", the same number as the first page's limit.
        assertEquals("20", last("listTrending", "next"));
        assertTrue(list.getAdapter().getItemCount() > 22);
    }

    @Test
    public void postIsLikedAndCommentedButAnEmptyCommentIsNotSent() throws Exception {
        signInAnn();
        // `started(link)` returns the intent that the deep-link activity launched, and that intent
        // builds the post page for post 12.
        Activity link = fromLink("ybc://post/12");
        Activity post = Robolectric.buildActivity(PostActivity.class, started(link)).setup().get();
        // The wait holds until the post's title shows and its placeholder is no longer visible, so
        // the like panel belongs to a fully bound item before it is tapped.
        until(() -> shown(post).contains("Star glasses on a sunny day")
                && itemHolding(post, "Star glasses on a sunny day", R.id.post_like_panel).findViewById(R.id.post_webview_placeholder).getVisibility() != View.VISIBLE);
        settle();
        View page = itemHolding(post, "Star glasses on a sunny day", R.id.post_like_panel);
        TextView likes = page.findViewById(R.id.post_like_count);
        // The like count is read from the screen rather than assumed, so the check holds whatever
        // count the server starts with.
        long before = number(likes);

        int liked = count("like");
        page.findViewById(R.id.post_like_panel).performClick();
        until(() -> count("like") > liked && number(likes) == before + 1);
        // The like goes to post 12, the id taken from the link.
        assertEquals("12", last("like", "targetId"));
        assertEquals(before + 1, number(likes));

        page.findViewById(R.id.post_comment_bar).performClick();
        // Tapping the comment bar starts the comment page, and `started(post)` picks up that
        // intent.
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, started(post)).setup().get();
        int sent = count("createComment");
        // Send is tapped with the field still empty. An unchanged `createComment` count after
        // `settle` shows that nothing was sent.
        comments.findViewById(R.id.comment_send).performClick();
        settle();
        assertEquals(sent, count("createComment"));

        EditText text = comments.findViewById(R.id.comment_text);
        text.setText("Lovely stars");
        comments.findViewById(R.id.comment_send).performClick();
        // Success is a cleared input field plus the new comment showing in the list.
        until(() -> text.length() == 0 && shown(comments).contains("Lovely stars"));
        assertEquals("Lovely stars", last("createComment", "comment"));
        assertTrue(shown(comments).toString(), shown(comments).contains("Lovely stars"));
    }

    @Test
    public void postIsWrittenWithPhotoAndTextButAnEmptyOneIsRefused() throws Exception {
        signInAnn();
        // The page is opened without any photo extra. Submitting it must send no `createPosts`
        // request and must show a dialog instead.
        WritePostActivity empty = Robolectric.buildActivity(WritePostActivity.class).setup().get();
        int sent = count("createPosts");
        empty.findViewById(R.id.write_post_submit).performClick();
        settle();
        assertEquals(sent, count("createPosts"));
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());

        File photo = photo("pink.png", Color.MAGENTA);
        int uploads = count("uploadFile");
        Activity from = host();
        // `startWritePost` puts the photo's file URI into the intent that `started(from)` hands to
        // the second write page.
        BcTools.startWritePost(from, Uri.fromFile(photo).toString(), null);
        WritePostActivity write = Robolectric.buildActivity(WritePostActivity.class, started(from)).setup().get();
        ((EditText) write.findViewById(R.id.write_post_text)).setText("My pink look");
        write.findViewById(R.id.write_post_submit).performClick();
        // The page finishing marks the end of the submit. By then the photo was uploaded, the post
        // text was sent, and the result is RESULT_OK.
        until(write::isFinishing);
        assertTrue(count("uploadFile") > uploads);
        assertTrue(last("createPosts", "post").contains("My pink look"));
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
    }

    @Test
    public void aTokenTheServerNoLongerTakesSignsTheAccountOut() throws Exception {
        // `handleLogin` stores the token and user from the JSON, so the like below is sent with a
        // token the server refuses.
        AccountManager.handleLogin("{\"token\":\"expired-token\",\"userInfo\":{\"id\":1,\"displayName\":\"Ann\"}}");
        try {
            NetworkPost.likePost(AccountManager.getAccountToken(), "Post", 11).get();
            // This line is reached only if the request succeeds.
            fail("an expired token must fail the request");
        } catch (PromisedTask.TaskError e) {
            assertEquals(NetworkSession.STATUS_TOKEN_EXPIRED, e.getErrorCode());
        }
        // A null token after the refusal shows that the failure itself signed the account out.
        assertNull(AccountManager.getAccountToken());
    }

    @Test
    public void signInWithEmailAndPasswordAndAWrongPasswordIsRefused() throws Exception {
        // The register page's "have an account" control must lead to `SignInActivity`.
        BCRegisterActivity register = Robolectric.buildActivity(BCRegisterActivity.class).setup().get();
        register.findViewById(R.id.bc_have_an_account).performClick();
        Intent next = started(register);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        TextView message = signIn.findViewById(R.id.account_message);

        ((EditText) signIn.findViewById(R.id.account_email)).setText("ann@example.com");
        ((EditText) signIn.findViewById(R.id.account_password)).setText("wrong");
        signIn.findViewById(R.id.account_sign_in).performClick();
        // The wait ends once the message shows any text. The wrong password must also leave no
        // token stored.
        until(() -> message.getText().length() > 0);
        assertEquals("Wrong email or password", message.getText().toString());
        assertNull(AccountManager.getAccountToken());

        ((EditText) signIn.findViewById(R.id.account_password)).setText(FeedServer.PASSWORD);
        signIn.findViewById(R.id.account_sign_in).performClick();
        until(signIn::isFinishing);
        // The correct password stores Ann's token, the same ANN value used by `signInAnn`, along
        // with her display name.
        assertEquals(ANN, AccountManager.getAccountToken());
        assertEquals("Ann", AccountManager.getUserInfo().displayName);
        // Handing the sign-in result back to the register page must make that page finish too.
        shadowOf(register).receiveResult(next, shadowOf(signIn).getResultCode(), null);
        assertTrue(register.isFinishing());
    }

    @Test
    public void theMoreSignInOptionsOfferSignInWithAnEmailAccount() throws Exception {
        BCRegisterActivity register = Robolectric.buildActivity(BCRegisterActivity.class).setup().get();
        register.findViewById(R.id.bc_fb_more).performClick();
        // Tapping "more" leaves an options dialog whose rows are scanned below.
        ListView options = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        int row = 0;
        // The scan stops at the row labelled with `bc_register_sign_in`. If no row matches, it
        // ends at `getCount()`, which fails the next assertion.
        while (row < options.getCount() && !register.getString(R.string.bc_register_sign_in).equals(options.getItemAtPosition(row).toString())) {
            row++;
        }
        assertTrue("no e-mail sign-in offered", row < options.getCount());
        options.performItemClick(null, row, row);
        Intent next = started(register);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // Email sign-in is expected to open in register mode 1 with account type 0.
        assertEquals(1, next.getIntExtra("RegisterMode", -1));
        assertEquals(0, next.getIntExtra("AccountType", -1));
    }

    @Test
    public void profileAndSearchListTheirPosts() throws Exception {
        Activity from = host();
        // This opens user 3's profile in its post list mode.
        Intents.openUserProfile(from, 3L, MeTabItem.MeListMode.Post);
        MeActivity profile = Robolectric.buildActivity(MeActivity.class, started(from)).setup().get();
        until(() -> shown(profile).contains("Beach frame"));
        assertEquals("3", last("listPostByUser", "userId"));
        assertTrue(shown(profile).toString(), shown(profile).contains("Beach frame"));

        // "Beach frame" is listed on user 3's profile, so its absence from the "star" results
        // shows those results are filtered by the keyword.
        Activity link = fromLink("ybc://search/star");
        PostListActivity results = Robolectric.buildActivity(PostListActivity.class, started(link)).setup().get();
        until(() -> count("searchPost") > 0 && shown(results).contains("Second"));
        assertEquals("star", last("searchPost", "keyword"));
        assertFalse(shown(results).toString(), shown(results).contains("Beach frame"));
    }

    /** The feed's trending tag that shows text (null while none does). */
    private static TextView trendingTag(Activity activity, String text) {
        // `FIND_VIEWS_WITH_TEXT` matches any view whose text contains the string, ignoring case.
        // The id check and `contentEquals` then narrow the matches to the tag view whose text is
        // exactly the one wanted.
        ArrayList<View> found = new ArrayList<>();
        layOut(activity).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getId() == R.id.trending_tag_text && text.contentEquals(((TextView) v).getText())) {
                return (TextView) v;
            }
        }
        return null;
    }

    @Test
    public void aTrendingTagInTheFeedListsThePostsFoundForIt() throws Exception {
        // The session is initialised first, so the feed has its trending tags to show.
        NetworkSession.initSession().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> trendingTag(main, "star") != null);
        int asked = count("searchPost");
        ((View) trendingTag(main, "star").getParent()).performClick();
        PostListActivity results = Robolectric.buildActivity(PostListActivity.class, started(main)).setup().get();
        until(() -> count("searchPost") > asked && shown(results).contains("Second"));
        assertEquals("star", last("searchPost", "keyword"));
        assertTrue(shown(results).toString(), shown(results).contains("Second"));
    }

    private static Rect onScreen(View v) {
        // The rectangle starts at the screen position and spans the view's size. A view at (40,
        // 300) that is 120 by 48 gives Rect(40, 300, 160, 348).
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    @Test
    public void twoTrendingTagsInTheFeedStandSideBySide() throws Exception {
        NetworkSession.initSession().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> trendingTag(main, "look") != null && trendingTag(main, "star") != null);
        Rect look = onScreen((View) trendingTag(main, "look").getParent());
        Rect star = onScreen((View) trendingTag(main, "star").getParent());
        // The test fails if either tag is still unlaid (empty) or if the two rectangles overlap.
        assertFalse(look + " " + star, look.isEmpty() || star.isEmpty() || Rect.intersects(look, star));
    }

    @Test
    public void onAColdStartFromTheDiscoverLinkTheTrendingTagsAndSearchShow() throws Exception {
        MainActivity main;
        View search;
        // A cold start: no init answer yet (as in a new process), and it comes only after the feed is made.
        synchronized (StandInServers.feed().initHold) {
            // Reloading and clearing `initResponse` remove any init answer that earlier tests left
            // behind.
            NetworkSession.reload();
            NetworkSession.initResponse = null;
            main = Robolectric.buildActivity(MainActivity.class, started(fromLink("ybc://discover"))).setup().get();
            search = main.findViewById(R.id.bc_home_search_btn);
            // This is checked while the lock is still held, so the search button is seen before
            // any init answer exists.
            assertFalse(search.isShown());
        }
        View tags = main.findViewById(R.id.bc_trending_tag_panel);
        // After the lock is released, the search button, the tag panel and the "star" tag must all
        // appear without reopening the feed.
        until(() -> search.isShown() && tags.isShown() && trendingTag(main, "star") != null);
        assertTrue(search.isShown());
        assertTrue(tags.isShown());
        assertNotNull(trendingTag(main, "star"));
    }

    /** Whether a shown control of the feed's top bar shows its whole text on the screen. */
    private static boolean whole(TextView control) {
        Rect shown = new Rect();
        // Three conditions must hold. The view must have a visible area, that area must be as wide
        // as the view (so nothing is clipped), and the width left after padding must fit the
        // measured text. For example, a width of 200 with 16 px of padding on each side leaves
        // 168, so text measuring 150 passes and text measuring 180 fails.
        return control.getGlobalVisibleRect(shown) && shown.width() == control.getWidth() && control.getWidth()
                - control.getTotalPaddingLeft() - control.getTotalPaddingRight() >= control.getPaint().measureText(control.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFeedsTopBarShowsEachOfItsControlsWhole() throws Exception {
        NetworkSession.initSession().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View search = main.findViewById(R.id.bc_home_search_btn);
        RecyclerView list = main.findViewById(R.id.bc_list_view);
        // the feed's first page (whose pictures Glide is started to preload) comes before the test ends
        until(() -> search.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A hidden control passes the check. Only the controls that are shown must fit their text.
        for (int id : new int[] {R.id.bc_home_trending_text, R.id.bc_home_following_text, R.id.bc_home_message_btn, R.id.bc_home_search_btn, R.id.top_bar_btn_add_post}) {
            TextView control = main.findViewById(id);
            assertTrue(control.getText() + " " + control.getWidth(), !control.isShown() || whole(control));
        }
        // The add-post button must be shown, and must be whole, in every case.
        assertTrue(whole(main.findViewById(R.id.top_bar_btn_add_post)));
    }

    @Test
    public void theFeedHeaderWithItsTrendingTagsLeavesThePostListHalfTheScreen() throws Exception {
        NetworkSession.initSession().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(fromLink("ybc://discover"))).setup().get();
        View tags = main.findViewById(R.id.bc_trending_tag_panel);
        View list = main.findViewById(R.id.bc_list_view);
        until(() -> tags.isShown() && tags.getHeight() > 0 && list.getHeight() > 0);
        Rect shown = new Rect();
        assertTrue(list.getGlobalVisibleRect(shown));
        // Integer division sets the bar. A decor height of 800 needs at least 400 visible pixels
        // of the list.
        assertTrue(shown + " of " + main.getWindow().getDecorView().getHeight(), shown.height() >= main.getWindow().getDecorView().getHeight() / 2);
    }

    /** The picture of the first trending keyword on the search page (null while none shows). */
    private static View keywordPicture(Activity page) {
        ViewGroup keywords = layOut(page).findViewById(R.id.bc_search_trending_tag);
        // This returns null while the keyword container is missing or has no children yet.
        return keywords == null || keywords.getChildCount() == 0 ? null : keywords.getChildAt(0).findViewById(R.id.bc_trending_tag_image);
    }

    @Test
    public void aTrendingKeywordOnTheSearchPageShowsItsPicture() throws Exception {
        NetworkSession.initSession().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bc_home_search_btn).performClick();
        PfPageSearchActivity search = Robolectric.buildActivity(PfPageSearchActivity.class, started(main)).setup().get();
        // The wait ends once the first keyword's view is a `PfImageView` that holds a loaded
        // bitmap.
        until(() -> keywordPicture(search) instanceof PfImageView && ((PfImageView) keywordPicture(search)).hasBitmap());
        assertTrue(keywordPicture(search) instanceof PfImageView && ((PfImageView) keywordPicture(search)).hasBitmap());
    }

    @Test
    public void circleIsCreatedButNotWithoutNameAndAPostCircledIntoItShowsInItsList() throws Exception {
        signInAnn();
        EditCircleActivity edit = Robolectric.buildActivity(EditCircleActivity.class).setup().get();
        assertEquals("Save", ((TextView) edit.findViewById(R.id.top_bar_right_icon)).getText().toString());
        int created = count("createCircle");
        // Saving with an empty name must not send `createCircle`.
        edit.findViewById(R.id.top_bar_right_icon).performClick();
        settle();
        assertEquals(created, count("createCircle"));

        ((EditText) edit.findViewById(R.id.edit_circle_name)).setText("Beach days");
        edit.findViewById(R.id.top_bar_right_icon).performClick();
        until(edit::isFinishing);
        assertEquals("Beach days", last("createCircle", "circleName"));
        // The result intent carries the new circle as JSON. Its id is used below to check the
        // circling and the circle's list.
        CircleDetail circle = Model.fromJson(CircleDetail.class, shadowOf(edit).getResultIntent().getStringExtra("CircleDetail"));

        // The page is started directly with post 13 as the post to circle.
        CircleItActivity circleIt = Robolectric.buildActivity(CircleItActivity.class, new Intent().putExtra("PostId", 13L)).setup().get();
        ListView circles = circleIt.findViewById(R.id.circle_it_list);
        until(() -> circles.getAdapter().getCount() > 1);
        int row = -1;
        // The loop keeps the last row named "Beach days". The row stays -1 if no row has that
        // name.
        for (int i = 0; i < circles.getAdapter().getCount(); i++) {
            if ("Beach days".equals(circles.getAdapter().getItem(i))) {
                row = i;
            }
        }
        circles.performItemClick(circles, row, row);
        until(circleIt::isFinishing);
        assertEquals("13", last("circleInPost", "postId"));
        // The post is circled into exactly the circle that was just created.
        assertEquals(String.valueOf(circle.id), last("circleInPost", "circleId"));

        Activity from = host();
        // Opening the circle must ask `listPostByCircle` with its id and show "Beach frame" in the
        // list.
        Intents.openCircle(from, circle);
        CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class, started(from)).setup().get();
        until(() -> shown(detail).contains("Beach frame"));
        assertEquals(String.valueOf(circle.id), last("listPostByCircle", "circleId"));
        assertTrue(shown(detail).toString(), shown(detail).contains("Beach frame"));
    }
}
