package com.torletro.beautycircle.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.utility.PromisedTask;
import com.renvivel.ycf.AppTestRunner;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.activity.CommentActivity;
import com.torletro.beautycircle.controller.activity.DeepLinkActivity;
import com.torletro.beautycircle.controller.activity.WritePostActivity;
import com.torletro.beautycircle.controller.adapter.PfFeedListAdapter;
import com.torletro.beautycircle.model.Comment;
import com.torletro.beautycircle.model.CompletePost;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.utility.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.FeedServer;
import standin.StandInServers;

/**
 * The feed jobs against the feed server (its stand-in): a user signed in through the app's login link reads the
 * feed, opens a post and its comments, comments, and writes a post; the server then returns what was sent.
 */
@RunWith(AppTestRunner.class)
public class FeedServerTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static <T> T await(PromisedTask<?, ?, T> task) throws Exception {
        await(task::isDone);
        return task.get();
    }

    /** Signs Ann in as her account page does: with the app's own login link carrying the server's token. */
    @Before
    public void signIn() {
        Uri link = new Uri.Builder().scheme("ybc").authority("login").appendPath("{\"token\":\"" + FeedServer.TOKENS[0]
                + "\",\"userInfo\":{\"id\":1,\"displayName\":\"Ann\"},\"source\":\"email\"}").build();
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FeedServer.TOKENS[0], AccountManager.getAccountToken());
    }

    @After
    public void signOut() throws Exception {
        AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
    }

    private static ListView comments(ActivityController<CommentActivity> screen, String first) throws InterruptedException {
        ListView list = screen.get().findViewById(R.id.comment_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && first.equals(((Comment) list.getAdapter().getItem(0)).comment));
        return list;
    }

    @Test
    public void feedListsTheServersPostsAndAPostOpensWithItsComments() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        PfFeedListAdapter feed = new PfFeedListAdapter(activity, list, LayoutRes.bc_view_item_following_post, null, false);
        feed.reload();
        await(() -> feed.getCount() >= 3);
        Post last = (Post) feed.getItem(feed.getCount() - 1);
        assertEquals(Long.valueOf(11), last.postId);
        assertEquals("Bunny ears and a pink lip", last.content);
        assertEquals("Ann", last.creator.displayName);
        assertTrue(StandInServers.feed().received("/feed/listMyFeed").get(0).params.containsKey("limit"));

        CompletePost post = await(NetworkPost.queryCompletePost(1L, 11L, null));
        assertEquals("First look", post.mainPost.title);
        ListView comments = comments(Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("PostId", 11L)).setup(), "Wow");
        assertTrue(comments.getAdapter().getCount() >= 2);
        android.view.View first = comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments);
        assertEquals("Nice", ((TextView) first.findViewById(R.id.comment_content)).getText().toString());
        assertEquals("Bo", ((TextView) first.findViewById(R.id.comment_author)).getText().toString());
    }

    @Test
    public void aCommentIsSentAndTheServerReturnsIt() throws Exception {
        ActivityController<CommentActivity> screen = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("PostId", 12L)).setup();
        comments(screen, "Love the stars");
        ((EditText) screen.get().findViewById(R.id.comment_text)).setText("Great glasses");
        screen.get().findViewById(R.id.comment_send).performClick();
        await(() -> !StandInServers.feed().received("/post/createComment").isEmpty());
        assertEquals(FeedServer.TOKENS[0], StandInServers.feed().received("/post/createComment").get(0).get("token"));

        ListView again = comments(Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("PostId", 12L)).setup(), "Great glasses");
        android.view.View newest = again.getAdapter().getView(0, null, again);
        assertEquals("Great glasses", ((TextView) newest.findViewById(R.id.comment_content)).getText().toString());
        assertEquals("Ann", ((TextView) newest.findViewById(R.id.comment_author)).getText().toString());
    }

    @Test
    public void aWrittenPostIsUploadedCreatedAndReturned() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "look.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent write = new Intent(RuntimeEnvironment.getApplication(), WritePostActivity.class)
                .putExtra("ImageUri", Uri.fromFile(photo).toString()).putExtra("Content", "Night out look").putExtra("Title", "Night out");
        ActivityController<WritePostActivity> screen = Robolectric.buildActivity(WritePostActivity.class, write).setup();
        screen.get().findViewById(R.id.write_post_submit).performClick();
        await(() -> screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        long postId = shadowOf(screen.get()).getResultIntent().getLongExtra("PostId", -1);
        assertFalse(StandInServers.feed().received("/file/uploadFile").isEmpty());

        CompletePost post = await(NetworkPost.queryCompletePost(1L, postId, null));
        assertEquals("Night out", post.mainPost.title);
        assertEquals("Night out look", post.mainPost.content);
        assertEquals("Ann", post.mainPost.creator.displayName);
        Post mine = await(NetworkPost.listPostByUser(new Long[] {1L}, 1L, FeedServer.TOKENS[0], null, 20, true)).results.get(0);
        assertEquals(Long.valueOf(postId), mine.postId);
    }

    @Test
    public void aTokenTheServerNoLongerTakesSignsOut() throws Exception {
        AccountManager.saveUserInfo("old-token", null, false);
        try {
            await(NetworkPost.listPostByUser(new Long[] {1L}, 1L, AccountManager.getAccountToken(), null, 20, true));
            fail("an expired token must fail the feed");
        } catch (PromisedTask.TaskError e) {
            assertEquals(NetworkSession.STATUS_TOKEN_EXPIRED, e.getErrorCode());
        }
        assertNull(AccountManager.getAccountToken());
    }
}
