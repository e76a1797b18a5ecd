/*
 * Drives the post page and the write page against the feed server, reading the server's request
 * counts and last request fields through `FeedTestSupport`. Posts come either from the server's
 * own data (post 12, whose text is "Star glasses on a sunny day") or from posts a test creates as
 * Ann. The follow tests go through `expectFollow`, which waits for the button label and then asks
 * the server whether Ann follows user 2. Each follow test unfollows user 2 in a `finally` block,
 * so every test starts from that state.
 */
package com.torletro.beautycircle.controller.activity;

import static com.torletro.beautycircle.controller.activity.FeedTestSupport.ANN;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.count;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.fromLink;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.itemHolding;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.last;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.settle;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.signInAnn;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.started;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.touch;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.SubPost;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import w.PfImageView;

import standin.StandInServers;

/**
 * The post page against the feed stand-in (standin.FeedServer): a post with two photos shows both, a title of
 * spaces alone is not sent, the creator is followed and unfollowed from the post's follow button, the button
 * shows an unfollow made on the creator's profile, and after a turn the top bar shares the post's link and reports
 * the post.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostPageTest {
    /**
     * Every test runs under the shared rule from `FeedTestSupport` rather than setting up its own.
     */
    @Rule
    public final TestRule mountAndSignOut = FeedTestSupport.mountAndSignOut();

    /** The post screen that a post link opens. */
    private static PostActivity openPost(long postId) throws InterruptedException {
        return postPage(postId).get();
    }

    private static ActivityController<PostActivity> postPage(long postId) throws InterruptedException {
        return Robolectric.buildActivity(PostActivity.class, started(fromLink("ybc://post/" + postId))).setup();
    }

    /** The view of the page's post item that shows text, after a layout (null while none does). */
    private static View find(Activity activity, String text, int id) {
        // The item is found by its text together with the like panel's id, then the wanted view is
        // taken from inside that item. Callers poll this, so a null result means "not yet laid
        // out" rather than failure.
        View item = itemHolding(activity, text, R.id.post_like_panel);
        return item == null ? null : item.findViewById(id);
    }

    private static PostBase.PostAttachments photo(long fileOfPost) {
        // Builds an attachment list holding one photo. Only the metadata is set, not a file id, so
        // the page can only get the picture from the URL named there.
        PostBase.PostAttachments attachments = new PostBase.PostAttachments();
        attachments.files = new ArrayList<>();
        PostBase.PostAttachmentFile file = new PostBase.PostAttachmentFile();
        file.fileType = PostBase.PostAttachmentFile.FileType.PHOTO;
        file.metadata = "{\"originalUrl\":\"http://" + System.getProperty(StandInServers.HOST_PROPERTY) + ":" + StandInServers.FEED_PORT + "/files/" + fileOfPost + "\",\"width\":96,\"height\":96}";
        attachments.files.add(file);
        return attachments;
    }

    /** Waits for the post's follow button to show whether Ann follows Bo, and checks that the server keeps the same. */
    private static void expectFollow(TextView follow, boolean followed) throws Exception {
        String text = followed ? "Following" : "Follow";
        // The label is checked again after the wait, then the server is asked independently. The
        // button text alone could change even if the request failed.
        until(() -> text.equals(follow.getText().toString()));
        assertEquals(text, follow.getText().toString());
        assertEquals(followed, NetworkUser.queryUserInfo(2L, 1L, ANN).get().isFollowed);
    }

    @Test
    public void aPostWithTwoPhotosShowsBothOnItsPage() throws Exception {
        Post post = new Post();
        post.title = "Two looks";
        post.content = "The pink one";
        post.attachments = photo(11);
        SubPost second = new SubPost();
        second.content = "The blue one";
        second.attachments = photo(13);
        ArrayList<SubPost> subPosts = new ArrayList<>();
        subPosts.add(second);
        // The main post and its single sub-post are created in one call as Ann. The page is then
        // opened by the main post's id.
        long id = NetworkPost.createPosts(ANN, "native_posting", "YCP_LOOK", post, subPosts).get().mainPost.postId;

        PostActivity page = openPost(id);
        // The `instanceof` check also covers the null returned before the item is laid out. Both
        // the sub-post photo and the main cover must have loaded before the assertions run.
        until(() -> find(page, "The blue one", R.id.post_sub_post_photo) instanceof PfImageView
                && ((PfImageView) find(page, "The blue one", R.id.post_sub_post_photo)).hasBitmap()
                && ((PfImageView) find(page, "The pink one", R.id.post_cover)).hasBitmap());
        PfImageView subPhoto = (PfImageView) find(page, "The blue one", R.id.post_sub_post_photo);
        assertTrue(((PfImageView) find(page, "The pink one", R.id.post_cover)).hasBitmap());
        assertTrue(subPhoto != null && subPhoto.isShown() && subPhoto.hasBitmap());
    }

    @Test
    public void aTitleOfSpacesAloneIsRefused() throws Exception {
        signInAnn();
        WritePostActivity write = Robolectric.buildActivity(WritePostActivity.class).setup().get();
        ((EditText) write.findViewById(R.id.write_post_title)).setText("   ");
        // The request count is taken before the click, so an unchanged count after settling shows
        // that no post was sent. The page staying open shows the submit was refused rather than
        // finished.
        int sent = count("createPosts");
        write.findViewById(R.id.write_post_submit).performClick();
        settle();
        assertEquals(sent, count("createPosts"));
        assertFalse(write.isFinishing());
    }

    @Test
    public void theCreatorIsFollowedThenUnfollowedFromThePost() throws Exception {
        signInAnn();
        PostActivity page = openPost(12);
        // Besides the follow button existing, the post's placeholder must be hidden before
        // clicking. The settle that follows lets any remaining startup requests finish first.
        until(() -> find(page, "Star glasses on a sunny day", R.id.follow) != null
                && find(page, "Star glasses on a sunny day", R.id.post_webview_placeholder).getVisibility() != View.VISIBLE);
        settle();
        TextView follow = (TextView) find(page, "Star glasses on a sunny day", R.id.follow);
        try {
            assertEquals("Follow", follow.getText().toString());
            follow.performClick();
            expectFollow(follow, true);
            follow.performClick();
            expectFollow(follow, false);
        } finally {
            // Ann's follow is undone on the server even if an assertion fails, so later tests see
            // user 2 unfollowed.
            NetworkUser.unfollowUser(ANN, 2L).get();
        }
    }

    @Test
    public void anUnfollowOnTheProfileShowsOnThePost() throws Exception {
        signInAnn();
        // Following first means the post opens showing "Following", which the profile unfollow
        // must then change.
        NetworkUser.followUser(ANN, 2L).get();
        try {
            PostActivity page = openPost(12);
            until(() -> find(page, "Star glasses on a sunny day", R.id.follow) != null
                    && "Following".equals(((TextView) find(page, "Star glasses on a sunny day", R.id.follow)).getText().toString())
                    && find(page, "Star glasses on a sunny day", R.id.post_webview_placeholder).getVisibility() != View.VISIBLE);
            TextView follow = (TextView) find(page, "Star glasses on a sunny day", R.id.follow);
            assertEquals("Following", follow.getText().toString());

            find(page, "Star glasses on a sunny day", R.id.post_author).performClick();
            // The author click records a started intent. The profile page is built from that exact
            // intent, so it is the page the post opened.
            MeActivity bo = Robolectric.buildActivity(MeActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
            TextView profileButton = bo.findViewById(R.id.top_bar_right_text_btn);
            until(() -> profileButton.isShown() && "Following".equals(profileButton.getText().toString()));
            // Only the profile page's button is clicked. The post's button, held from before, must
            // then change to "Follow" by itself, and the server must agree.
            profileButton.performClick();
            expectFollow(follow, false);
        } finally {
            NetworkUser.unfollowUser(ANN, 2L).get();
        }
    }

    @Test
    public void theTopBarSharesThePostsLinkAndReportsThePostAfterATurn() throws Exception {
        signInAnn();
        // `recreate()` destroys the page and builds it again, the way a rotation does. `get()`
        // then returns the new instance, so the checks run on the page after the turn.
        PostActivity page = postPage(12).recreate().get();
        until(() -> find(page, "Star glasses on a sunny day", R.id.follow) != null);
        TextView share = page.findViewById(R.id.top_bar_right_icon);
        TextView report = page.findViewById(R.id.top_bar_right_icon_sub);
        assertTrue(share.isShown() && report.isShown());
        assertEquals("Share", share.getText().toString());
        assertEquals("Report", report.getText().toString());

        touch(page, share);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits in the chooser's wrapped intent, not in the chooser itself. The
        // text only has to end with the post's link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("ybc://post/12"));

        int reports = count("reportInappropriate");
        touch(page, report);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog reasons = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Report", reasons.getTitle().toString());
        // Picking the second reason in the dialog must reach the server as `HARASSMENT` for post
        // 12, as the checks on the last request show.
        reasons.clickOnItem(1);
        // The wait needs both the request and the custom toast with the `toastText` view, since
        // the toast may show after the request count rises.
        until(() -> count("reportInappropriate") > reports && ShadowToast.showedCustomToast("Thanks for your report", R.id.toastText));
        assertEquals("Post", last("reportInappropriate", "targetType"));
        assertEquals("12", last("reportInappropriate", "targetId"));
        assertEquals("HARASSMENT", last("reportInappropriate", "reason"));
        assertTrue(ShadowToast.showedCustomToast("Thanks for your report", R.id.toastText));
    }
}
