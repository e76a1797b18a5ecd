/*
 * Drives a user's profile page, MeActivity, through the app's own intents and reads back what the
 * page shows. The helpers lay the window out at a fixed phone size before reading tab texts, so a
 * cut tab reads as "?". They poll with until, because the page fills itself in after it opens.
 * Tests that change server state, such as a follow or a block, undo it in finally blocks, because
 * another test expects the same users' starting counts. Each profile is opened fresh through
 * profile.
 */
package com.torletro.beautycircle.controller.activity;

import static com.torletro.beautycircle.controller.activity.FeedTestSupport.ANN;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.count;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.fromLink;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.host;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.item;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.itemHolding;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.last;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.signInAnn;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.started;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.touch;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.network.NetworkUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * A user's profile page against the feed stand-in (standin.FeedServer): its tabs show readable counts, its
 * Followers tab lists the shown user's followers, a follow from the page changes the follower count, and its More
 * menu reports the user for a reason and blocks and unblocks the user; a post card's Circle it opens the circle-it
 * screen for its post.
 */
@RunWith(AppTestRunner.class)
public class ProfileFollowTest {
    @Rule
    public final TestRule mountAndSignOut = FeedTestSupport.mountAndSignOut();

    /**
     * Opens the profile of userId the way the app does. Intents.openUserProfile starts an intent
     * from a host activity, and that intent builds and sets up the MeActivity, so the page reads
     * the extras the app itself put in.
     */
    private static MeActivity profile(long userId) {
        Activity from = host();
        Intents.openUserProfile(from, userId, MeTabItem.MeListMode.Follower);
        return Robolectric.buildActivity(MeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Each tab of the strip as "count name", after a layout; a text cut or wrapped shows as "?". */
    private static List<String> tabs(MeActivity profile) {
        View root = profile.getWindow().getDecorView();
        // A fixed 320 by 2000 pixel layout gives every view a real width. Without it, widths stay
        // 0 and any non-empty text would read as "?".
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 2000);
        ViewGroup strip = profile.findViewById(R.id.tab_container);
        List<String> tabs = new ArrayList<>();
        // A missing strip gives an empty list instead of an exception, so callers polling with
        // until keep waiting.
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            StringBuilder tab = new StringBuilder();
            // The number comes before the field name, joined by one space: "2" and "Followers"
            // give "2 Followers".
            for (int id : new int[] {R.id.tab_status_number, R.id.tab_status_fieldname}) {
                TextView text = strip.getChildAt(i).findViewById(id);
                // Text counts as readable only when its measured width fits the view and it takes
                // one line. A 60 pixel view holding text that measures 72 pixels gives "?".
                boolean fits = text.getWidth() >= text.getPaint().measureText(text.getText().toString()) && text.getLineCount() == 1;
                tab.append(tab.length() > 0 ? " " : "").append(fits ? text.getText() : "?");
            }
            tabs.add(tab.toString());
        }
        return tabs;
    }

    /**
     * Collects the display names of the list rows that are currently laid out. Rows without a
     * display_name view are passed over.
     */
    private static List<String> names(MeActivity profile) {
        List<String> names = new ArrayList<>();
        ViewGroup list = profile.findViewById(R.id.bc_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.display_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The menu that a touch on the page's More opens. */
    private static Menu moreMenu(MeActivity profile) {
        TextView more = profile.findViewById(R.id.bc_me_topbar_option);
        // Checking the label first makes sure the touch goes to the More button and not to another
        // top bar view.
        assertEquals("More", more.getText().toString());
        touch(profile, more);
        // The latest popup menu is the one the touch just opened.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /** The More menu's last item (Block or Unblock) is the one of the text; with click, it is chosen and confirmed. */
    private static boolean blockItem(int text, MeActivity profile, boolean click) throws Exception {
        Menu menu = moreMenu(profile);
        // Only the last item is read, so Block or Unblock must stay at the end of the menu.
        MenuItem item = menu.getItem(menu.size() - 1);
        boolean shown = item.getTitle().toString().equals(profile.getString(text));
        if (shown && click) {
            // invoke is the menu item's own selection path. It is reached by reflection because it
            // is not on the MenuItem interface.
            ReflectionHelpers.callInstanceMethod(item, "invoke");
            // The confirmation is the app's own AlertDialog, and its positive button is pressed
            // only once that dialog is showing.
            until(() -> ShadowDialog.getLatestDialog() instanceof app.dialogs.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_buttonPositive).performClick();
        }
        return shown;
    }

    @Test
    public void profileShowsReadableCountsAndTheShownUsersFollowers() throws Exception {
        // User 3 has two followers and follows one user. The wait covers both the tab count and
        // the two follower rows loading.
        MeActivity cy = profile(3L);
        until(() -> tabs(cy).contains("2 Followers") && names(cy).size() == 2);
        // Checks for five tabs, none cut or wrapped. If the check fails, the message prints the
        // tabs that were read.
        assertTrue(tabs(cy).toString(), tabs(cy).size() == 5 && !tabs(cy).toString().contains("?") && tabs(cy).contains("1 Following"));
        // The follower list was asked for user 3, the shown user, and not for whoever is signed
        // in.
        assertEquals("3", last("listFollower", "userId"));
        assertTrue(names(cy).toString(), names(cy).containsAll(List.of("Ann", "Bo")));
    }

    @Test
    public void aFollowFromTheProfileChangesItsFollowerCount() throws Exception {
        // Following needs a signed-in account, so Ann signs in before the page opens.
        signInAnn();
        MeActivity bo = profile(2L);
        TextView follow = bo.findViewById(R.id.top_bar_right_text_btn);
        // Bo starts with no followers. The Follow button may appear only after the page loads, so
        // the test waits until it is shown.
        until(() -> tabs(bo).contains("0 Followers") && follow.isShown());
        assertEquals("Follow", follow.getText().toString());
        try {
            follow.performClick();
            // After the click, the count, the list and the button all change. One follower reads
            // "1 Follower", in the singular.
            until(() -> tabs(bo).contains("1 Follower") && names(bo).contains("Ann") && "Following".contentEquals(follow.getText()));
            assertTrue(tabs(bo).toString(), tabs(bo).contains("1 Follower"));
            assertEquals("Following", follow.getText().toString());
        } finally {
            // Unfollowing in finally restores Bo's zero followers whatever the assertions did. get
            // blocks until the server has answered.
            NetworkUser.unfollowUser(ANN, 2L).get();
        }
    }

    @Test
    public void blockFromTheProfileThenUnblock() throws Exception {
        signInAnn();
        // Request counts are read before acting, so a later rise shows a request this test made.
        int blocks = count("blockUser");
        int unblocks = count("unblockUser");
        MeActivity cy = profile(3L);
        until(() -> tabs(cy).contains("1 Following"));
        // Report is the first item and Block the last, as the helpers expect.
        assertEquals("Report", moreMenu(cy).getItem(0).getTitle().toString());
        try {
            // User 3 is not blocked yet, so Block is offered, chosen and confirmed.
            assertTrue(blockItem(R.string.bc_post_more_menu_block, cy, true));
            until(() -> count("blockUser") > blocks && ShadowToast.showedCustomToast("Blocked", R.id.toastText));
            // The block request named user 3 as its target.
            assertEquals("3", last("blockUser", "targetId"));
            // Right after blocking, the same page's menu offers Unblock.
            assertTrue(blockItem(R.string.bc_post_more_menu_unblock, cy, false));
            // A freshly opened page of the same user also offers Unblock, so the blocked state
            // outlives the first page.
            MeActivity again = profile(3L);
            until(() -> tabs(again).contains("1 Following"));
            assertTrue(blockItem(R.string.bc_post_more_menu_unblock, again, true));
            until(() -> count("unblockUser") > unblocks && ShadowToast.showedCustomToast("Unblocked", R.id.toastText));
            // After unblocking, Block is offered again.
            assertTrue(blockItem(R.string.bc_post_more_menu_block, again, false));
        } finally {
            // Unblocking in finally leaves user 3 unblocked for Ann even when an assertion fails
            // partway through.
            NetworkUser.unblockUser(ANN, 3L).get();
        }
    }

    @Test
    public void reportFromTheProfileSendsTheReasonAndThanks() throws Exception {
        signInAnn();
        int reports = count("reportUser");
        MeActivity bo = profile(2L);
        until(() -> tabs(bo).contains("1 Following"));
        MenuItem report = moreMenu(bo).getItem(0);
        assertEquals("Report", report.getTitle().toString());
        ReflectionHelpers.callInstanceMethod(report, "invoke");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog reasons = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Report user", reasons.getTitle().toString());
        // The reasons appear in this order, so clickOnItem(3) picks the fourth one, Spamming.
        assertEquals("[Abusive, Graphic, Pretending, Spamming]", Arrays.toString(reasons.getItems()));
        reasons.clickOnItem(3);
        until(() -> count("reportUser") > reports && ShadowToast.showedCustomToast("Thanks for your report", R.id.toastText));
        assertEquals("2", last("reportUser", "targetId"));
        // The chosen label reaches the server as the reason value SPAMMING, and target 2 is Bo.
        assertEquals("SPAMMING", last("reportUser", "reason"));
        assertTrue(ShadowToast.showedCustomToast("Thanks for your report", R.id.toastText));
    }

    /** A touch on the Circle it of the page's card that shows text opens the circle-it screen for the card's post. */
    private static void circleIt(Activity page, String text, long postId) throws Exception {
        // Waits for the card whose text matches, then touches that card's Circle it button.
        until(() -> item(page, text) != null);
        touch(page, item(page, text).findViewById(R.id.issue_btn_circle_it));
        Intent next = started(page);
        assertEquals(CircleItActivity.class.getName(), next.getComponent().getClassName());
        // A default of -1 makes a missing PostId extra fail instead of passing.
        assertEquals(postId, next.getLongExtra("PostId", -1));
    }

    @Test
    public void circleItOnACardOfAUsersPageOpensTheCircleItScreenForItsPost() throws Exception {
        signInAnn();
        // Post 12 is opened from its deep link. Touching the author's name on its card opens that
        // author's page, which is the first MeActivity built below.
        PostActivity post = Robolectric.buildActivity(PostActivity.class, started(fromLink("ybc://post/12"))).setup().get();
        until(() -> itemHolding(post, "Star glasses on a sunny day", R.id.post_author) != null);
        touch(post, itemHolding(post, "Star glasses on a sunny day", R.id.post_author).findViewById(R.id.post_author));
        // On the author's page, the card "Second" is post 12. On user 3's page, opened by its
        // link, the card "Beach frame" is post 13.
        circleIt(Robolectric.buildActivity(MeActivity.class, started(post)).setup().get(), "Second", 12L);
        circleIt(Robolectric.buildActivity(MeActivity.class, started(fromLink("ybc://profile/3"))).setup().get(), "Beach frame", 13L);
        // Ann's own Me tab, newest first: a post of hers made now shows at its top whatever other tests posted.
        long newest = FeedPostOpenTest.post("Circle me", "Ann's newest look");
        // A profile link without an id opens MainActivity on Ann's Me tab instead of a MeActivity.
        circleIt(Robolectric.buildActivity(MainActivity.class, started(fromLink("ybc://profile"))).setup().get(), "Circle me", newest);
    }
}
