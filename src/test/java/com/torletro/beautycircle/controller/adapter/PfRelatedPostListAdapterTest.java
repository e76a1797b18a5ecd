/*
 * Signs Ann in, creates a post of hers through NetworkPost, and builds a related-posts adapter for
 * it. The adapter's own loading sends requests to the feed server. The test polls until a list or
 * a delete request naming the post is recorded, then checks which one it was. The post is deleted
 * and the account reset in finally, so neither outlasts the test.
 */
package com.torletro.beautycircle.controller.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

import standin.FeedServer;
import standin.StandInServers;

/** The related posts of a post, listed for its creator: the list asks for them and deletes nothing. */
@RunWith(AppTestRunner.class)
public class PfRelatedPostListAdapterTest {

    /** The requests of the call that named the post. */
    private static int asked(String call, long postId) {
        // Counts the recorded requests of the call whose postId parameter equals postId. Requests
        // from the same call for other posts are ignored.
        int n = 0;
        for (StandInServers.Request r : StandInServers.feed().received(call)) {
            n += String.valueOf(postId).equals(r.get("postId")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void relatedPostsOfAnnsOwnPostAreListedAndThePostStays() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String ann = FeedServer.TOKENS[0];
        // Signs in Ann, the post's creator, by handing over the login answer as JSON.
        AccountManager.handleLogin("{\"token\":\"" + ann + "\",\"userInfo\":{\"id\":1,\"displayName\":\"Ann\"},\"source\":\"email\"}");
        Post post = new Post();
        post.title = "Related source";
        // createPosts returns a future, and get waits for the new post and its id.
        long id = NetworkPost.createPosts(ann, "native", "YCP_LOOK", post, new ArrayList<>()).get().mainPost.postId;
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // Only constructing the adapter is needed, because it starts loading on its own.
            new PfRelatedPostListAdapter(host, new RecyclerView(host), LayoutRes.bc_view_item_discover_list, id, null);
            // Runs up to 400 rounds of 25 ms, about ten seconds, idling the main looper each round
            // until either request naming the post is recorded.
            for (int i = 0; i < 400 && asked("/listRelatedPost", id) + asked("/deletePost", id) == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            // No delete was asked for the post, and exactly one related list was.
            assertEquals(0, asked("/deletePost", id));
            assertEquals(1, asked("/listRelatedPost", id));
            // Reading the post back by id shows it still exists with its title.
            assertEquals("Related source", NetworkPost.queryCompletePost(null, id, null).get().mainPost.title);
        } finally {
            NetworkPost.deletePost(ann, id).get();
            AccountManager.resetAccount(true, false, BeautyCircle.getSavedServerMode()).get();
        }
    }
}
