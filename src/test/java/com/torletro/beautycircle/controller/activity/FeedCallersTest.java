/*
 * Exercises screens that call the feed server and checks both what they show and, through got,
 * last and count, the requests the server received. Each next activity is built from the Intent
 * the previous one started, until waits for asynchronous answers, and views are laid out before a
 * touch or a visible-area check needs real positions. What a test changes on the server, such as a
 * follow or a like, is undone in a finally block, so later tests find the server's data as it was.
 */
package com.torletro.beautycircle.controller.activity;

import static com.torletro.beautycircle.controller.activity.FeedTestSupport.openFreeSampleList;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.ANN;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.count;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.fromLink;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.got;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.host;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.last;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.layOut;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.settle;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.signInAnn;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.started;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.touch;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.FunCamActivityTest;
import com.renvivel.ycf.activity.ShareMoreTest;
import com.renvivel.model.Model;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.CircleType;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkCircle;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkUtils;
import com.pf.common.utility.PromisedTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.FeedServer;


/**
 * Jobs that rest on the feed server's answers: a post link that no cache holds loads the post from the server, a
 * circle's owner edits and deletes it from its page, another user's circle is followed from its page and shows as
 * followed when the page opens again, a post's likes link lists who liked it (each row on the screen, without the
 * list's "More" bar), More past the list's last page adds nobody again and a row opens the liker's page, the
 * free-sample list lists the server's events.
 */
@RunWith(AppTestRunner.class)
public class FeedCallersTest {
    /**
     * Built by FeedTestSupport and shared with the other feed tests of this package.
     */
    @Rule
    public final TestRule mountAndSignOut = FeedTestSupport.mountAndSignOut();

    @Test
    public void postLinkThatNoCacheHoldsLoadsThePostFromTheServer() throws Exception {
        Post post = new Post();
        post.title = "Cold link look";
        // Created through the network layer only, so no screen has loaded this post before the
        // link opens it.
        long id = NetworkPost.createPosts(ANN, "native", "YCP_LOOK", post, new ArrayList<>()).get().mainPost.postId;
        // The count so far; the wait below needs one more request, so a request made by an earlier
        // test cannot satisfy it.
        int asked = got("queryCompletePostById").size();

        Activity link = fromLink("ybc://post/" + id);
        // Both are waited on: the request may come before the activity starts, and a started
        // activity alone would not show that the server was asked.
        until(() -> got("queryCompletePostById").size() > asked && shadowOf(link).peekNextStartedActivity() != null);
        // last gives the named parameter of the latest request of that kind; here the new post's
        // id as a string.
        assertEquals(String.valueOf(id), last("queryCompletePostById", "postId"));
        assertEquals(PostActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownerEditsAndDeletesHerCircleFromItsPage() throws Exception {
        signInAnn();
        // Created for ANN with category id 1, which the category check below expects to come back.
        long id = NetworkCircle.createCircle(ANN, "Picnic", "", 1L, false).get().circleId;
        Activity from = host();
        // Opened through Intents from a host activity, so the page gets the extras a real caller
        // gives it.
        Intents.openCircle(from, 1L, id);
        CircleDetailActivity page = Robolectric.buildActivity(CircleDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TextView button = page.findViewById(R.id.circle_detail_button);
        // The button's text is set once the page has loaded the circle; the wait keeps the first
        // text from being read.
        until(() -> page.getString(R.string.bc_edit_circle_edit_button).contentEquals(button.getText()));
        assertEquals(page.getString(R.string.bc_edit_circle_edit_button), button.getText().toString());

        button.performClick();
        // Kept so a second EditCircleActivity can be built from the same Intent for the delete
        // step.
        Intent editIntent = shadowOf(page).getNextStartedActivity();
        EditCircleActivity edit = Robolectric.buildActivity(EditCircleActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.edit_circle_name)).setText("Picnic days");
        edit.findViewById(R.id.edit_circle_category).performClick();
        SelectCategoryActivity categories = Robolectric.buildActivity(SelectCategoryActivity.class, started(edit)).setup().get();
        AbsListView rows = categories.findViewById(R.id.bc_category_list_view);
        // Once the categories load, exactly one row, the circle's current category, must be
        // checked.
        until(() -> rows.getCheckedItemCount() == 1);
        TextView done = categories.findViewById(R.id.top_bar_right_icon);
        assertEquals("Done", done.getText().toString());
        done.performClick();
        // The result carries the category as JSON, parsed back with Model.fromJson; id 1 is the
        // category the circle was created with.
        assertEquals("the circle's category comes back", 1L, (long) Model.fromJson(CircleType.class,
                shadowOf(categories).getResultIntent().getStringExtra("Category")).id);
        edit.findViewById(R.id.top_bar_right_icon).performClick();
        // The editor's finish is waited on before the updateCircle request is read.
        until(edit::isFinishing);
        assertEquals("Picnic days", last("updateCircle", "circleName"));

        EditCircleActivity delete = Robolectric.buildActivity(EditCircleActivity.class, editIntent).setup().get();
        delete.findViewById(R.id.edit_circle_delete).performClick();
        // The dialog's positive button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_buttonPositive).performClick();
        until(delete::isFinishing);
        assertEquals(String.valueOf(id), last("deleteCircle", "circleId"));
        // The Deleted extra in the result tells the caller the circle is gone.
        assertTrue(shadowOf(delete).getResultIntent().getBooleanExtra("Deleted", false));
    }

    /** A touch at the far right end of a category row, away from its word, picks that category for the new circle. */
    @Test
    public void aTouchOnTheBlankEndOfACategoryRowPicksThatCategory() throws Exception {
        Activity from = host();
        // Opened with no circle, as for a new one.
        Intents.openEditCircle(from, null, false);
        EditCircleActivity edit = Robolectric.buildActivity(EditCircleActivity.class, started(from)).setup().get();
        TextView category = edit.findViewById(R.id.edit_circle_category);
        category.performClick();
        Intent pick = started(edit);
        SelectCategoryActivity categories = Robolectric.buildActivity(SelectCategoryActivity.class, pick).setup().get();
        AbsListView rows = categories.findViewById(R.id.bc_category_list_view);
        // More than one row is needed because the second row, index 1, is the one touched.
        until(() -> rows.getCount() > 1);
        // Laid out first so the row's window position is real.
        View root = layOut(categories);
        View row = rows.getChildAt(1);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // One pixel inside the row's bottom-right corner, away from its word; for a row at (0,
        // 100) of size 320x48 that is (319, 147).
        FunCamActivityTest.touch(root, at[0] + row.getWidth() - 1, at[1] + row.getHeight() - 1);
        // A second of main-looper time lets the list deliver the click after the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the row's touch closes the page", categories.isFinishing());
        // The picker's result is handed to the editor by hand, as the system would on return.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        // The category field must show the name of the row that was touched.
        assertEquals(((CircleType) rows.getItemAtPosition(1)).circleTypeName, category.getText().toString());
    }

    /** A second page of the categories, asked while the first page's request is still out, comes too (not null). */
    @Test
    public void twoCategoryPagesAskedAtOnceBothCome() throws Exception {
        // Both requests are made before either is waited on, so the second is asked while the
        // first is still out.
        PromisedTask<?, ?, NetworkUtils.PageResult<CircleType>> first = CircleType.fetchCircleTypes(0, 1);
        PromisedTask<?, ?, NetworkUtils.PageResult<CircleType>> second = CircleType.fetchCircleTypes(1, 1);
        // get is called only once both are done, so neither call blocks.
        until(() -> first.isDone() && second.isDone());
        assertNotNull(first.get());
        assertNotNull("the second page", second.get());
    }

    /** The page of Bo's circle "Sticker fun" as its caller opens it, once it shows the circle. */
    private static CircleDetailActivity openBosCircle() throws InterruptedException {
        Activity from = host();
        // The ids 2 and 2 pick the second user's circle in the server's data; its name is filled
        // in after the server answers, hence the wait.
        Intents.openCircle(from, 2L, 2L);
        CircleDetailActivity page = Robolectric.buildActivity(CircleDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TextView name = page.findViewById(R.id.circle_detail_name);
        until(() -> "Sticker fun".contentEquals(name.getText()));
        assertEquals("Sticker fun", name.getText().toString());
        return page;
    }

    @Test
    public void aFollowOfAnotherUsersCircleShowsWhenItsPageOpensAgain() throws Exception {
        signInAnn();
        // The follow is undone in finally, so a later open of this circle starts at Follow again.
        try {
            TextView button = openBosCircle().findViewById(R.id.circle_detail_button);
            assertEquals("Follow", button.getText().toString());
            button.performClick();
            // The wait covers the asynchronous follow request.
            until(() -> "Following".contentEquals(button.getText()));
            assertEquals("2", last("followCircle", "circleId"));

            // A new page from a new Intent must show the follow state it loads, not the first
            // page's.
            TextView again = openBosCircle().findViewById(R.id.circle_detail_button);
            assertEquals("Following", again.getText().toString());
        } finally {
            // false undoes the follow made above.
            NetworkCircle.followCircle(ANN, 2L, false).get();
        }
    }

    @Test
    public void aPostsLikesLinkListsWhoLikedItAndARowOpensTheLikersPage() throws Exception {
        // Two users like post 13 first, through TOKENS[1] and ANN, so the list has at least two
        // rows.
        NetworkPost.likePost(FeedServer.TOKENS[1], "Post", 13L).get();
        NetworkPost.likePost(ANN, "Post", 13L).get();
        try {
            Activity link = fromLink("ybc://engagement_list/Post_13_Like?Title=Likes");
            EngagementListActivity likers = Robolectric.buildActivity(EngagementListActivity.class, started(link)).setup().get();
            LinearLayout list = likers.findViewById(R.id.like_list_layout);
            // More than one child means at least two likers have been added.
            until(() -> list.getChildCount() > 1);
            assertEquals("Post_13_Like", last("listFeedReact", "actKey"));
            List<String> names = new ArrayList<>();
            // Laid out so each row's visible rectangle can be measured.
            layOut(likers);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                names.add(((TextView) row.findViewById(R.id.display_name)).getText().toString());
                assertNull("the row shows no \"More\" bar", row.findViewById(R.id.more_like_list_btn));
                Rect shown = new Rect();
                // Each row must show whole: as wide as the list and as tall as itself.
                assertTrue(names + " on the screen", row.getGlobalVisibleRect(shown) && shown.width() == list.getWidth() && shown.height() == row.getHeight());
            }
            assertTrue(names.toString(), names.containsAll(List.of("Ann", "Bo")));
            // Requests counted before More, so the wait can see the next page's request.
            int asked = count("listFeedReact");
            touch(likers, likers.findViewById(R.id.more_like_list_btn));
            until(() -> count("listFeedReact") > asked);
            // After the answer, settling lets any rows it would add appear before the count is
            // compared.
            settle();
            assertEquals("More past the last page adds nobody again", names.size(), list.getChildCount());
            // The row is found by the name collected above, so the order the server lists likers
            // in does not matter.
            touch(likers, list.getChildAt(names.indexOf("Ann")));
            Intent page = shadowOf(likers).getNextStartedActivity();
            assertEquals(MeActivity.class.getName(), page.getComponent().getClassName());
            // User id 1 is the liker whose row was touched.
            assertEquals(1L, page.getLongExtra("UserId", 0));
        } finally {
            // Unlikes run even when an assertion fails, so post 13 loses the two likes added
            // above.
            NetworkPost.unlikePost(ANN, "Post", 13L).get();
            NetworkPost.unlikePost(FeedServer.TOKENS[1], "Post", 13L).get();
        }
    }

    @Test
    public void freeSampleListListsTheServersEventsAndOneOpensItsPost() throws Exception {
        FreeSampleListActivity samples = openFreeSampleList();
        RecyclerView list = samples.findViewById(R.id.bc_list_view);
        // At least two items and one laid-out child are needed before the first row can be
        // clicked.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2 && list.getChildCount() > 0);
        assertTrue(got("listBeautyBuzz").size() > 0);
        View first = list.getChildAt(0);
        // Measured to a fixed 320x640 so the child has a size before the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        first.performClick();
        Intent post = shadowOf(samples).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
    }

    /** A contest's link: the page opens the contest's page, Share lists an installed social app that a touch hands the contest to, Store opens the app's store page. */
    @Test
    public void aContestsLinkOpensItsPageWhoseTopBarSharesItAndOpensTheStorePage() throws Exception {
        // The sender is registered under that package so the share dialog can list it.
        ShareMoreTest.installSender("com.facebook.katana", "Facebook");
        BeautyBuzzActivity contest = Robolectric.buildActivity(BeautyBuzzActivity.class, started(fromLink("ybc://contest/1"))).setup().get();
        WebView web = contest.findViewById(R.id.web_view);
        // The WebView's address comes from the contest's data, so this wait ends once the contest
        // has loaded.
        until(() -> "ybc://post/11".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("ybc://post/11", shadowOf(web).getLastLoadedUrl());
        TextView share = contest.findViewById(R.id.top_bar_right_icon);
        TextView store = contest.findViewById(R.id.top_bar_right_icon_sub);
        assertTrue(share.isShown() && store.isShown());
        assertEquals("Share", share.getText().toString());
        assertEquals("Store", store.getText().toString());
        touch(contest, share);
        AlertDialog ways = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is told apart by its title string before its list is used.
        assertEquals(contest.getString(R.string.bc_freesample_share_title_not_join), shadowOf(ways).getTitle().toString());
        Intent sent = sentByFacebook(contest);
        // The subject starts with the free-sample prefix, and the text ends with the contest's
        // post address on its own line.
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Free sample: "));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nybc://post/11"));
        // Picking an app must close the dialog.
        assertFalse("the dialog closes", ways.isShowing());
        touch(contest, store);
        // The store Intent's data ends with the details query for this app's own package.
        assertTrue(started(contest).getData().toString().endsWith("details?id=" + contest.getPackageName()));
    }

    /** The share dialog that shows lists Facebook, and a touch on it starts Facebook: what it was handed. */
    private static Intent sentByFacebook(Activity page) {
        // Idling lets the dialog's list create its rows before the first one is read.
        ShadowLooper.idleMainLooper(); // the dialog's list lays out its rows
        AlertDialog ways = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("Share offered no ways to share", ways != null && ways.isShowing());
        // The first row must be the installed sender, as the label check confirms.
        TextView facebook = (TextView) ways.getListView().getChildAt(0);
        assertEquals("Facebook", facebook.getText().toString());
        // Touched through the window's decor view as a real tap, so the list's own click handling
        // runs.
        FunCamActivityTest.touch(ways.getWindow().getDecorView(), facebook);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the list clicks once the row's pressed look is over
        Intent sent = shadowOf(page).getNextStartedActivity();
        // The share Intent is addressed to the chosen app's package.
        assertEquals("com.facebook.katana", sent.getPackage());
        return sent;
    }

    /** A challenge's link: the page's share link (as its WebView follows it) lists an installed social app that a touch hands the challenge to; its back link still closes the page. */
    @Test
    public void aChallengesShareLinkHandsTheChallengeToAnInstalledApp() throws Exception {
        ShareMoreTest.installSender("com.facebook.katana", "Facebook");
        Activity challenge = Robolectric.buildActivity(ChallengeActivity.class, started(fromLink("ybc://challenge?id=1"))).setup().get();
        WebView web = challenge.findViewById(R.id.web_view);
        // The share link is fed to the WebView's client as the page would follow it; true means
        // the app took the link instead of the WebView. Its query carries url, title, desc and
        // imgurl, all percent-encoded.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ycf://action_share?url=http%3A%2F%2Fexample.com%2Fchallenge%2F1"
                + "&title=Challenge%20one&desc=Join%20in&imgurl=http%3A%2F%2Fexample.com%2F1.jpg"));
        Intent sent = sentByFacebook(challenge);
        assertEquals("Challenge one", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text joins title, desc and url with newlines; the image address is not part of it.
        assertEquals("Challenge one\nJoin in\nhttp://example.com/challenge/1", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The back link also returns true and finishes the activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ycf://action_back"));
        assertTrue("the back link closes the page", challenge.isFinishing());
    }

    /** A challenge's share link without an image (no imgurl) still hands the challenge to the app. */
    @Test
    public void aChallengesShareLinkWithoutAnImageStillShares() throws Exception {
        // Same setup as the test above; only the share link differs.
        ShareMoreTest.installSender("com.facebook.katana", "Facebook");
        Activity challenge = Robolectric.buildActivity(ChallengeActivity.class, started(fromLink("ybc://challenge?id=1"))).setup().get();
        WebView web = challenge.findViewById(R.id.web_view);
        // Only url and title, so the text below has two lines instead of three.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ycf://action_share?url=http%3A%2F%2Fexample.com%2Fchallenge%2F1&title=Challenge%20one"));
        assertEquals("Challenge one\nhttp://example.com/challenge/1", sentByFacebook(challenge).getStringExtra(Intent.EXTRA_TEXT));
    }
}
