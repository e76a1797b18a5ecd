/*
 * Saves a post parsed from JSON in the category cache, then updates its circle-in count and waits
 * for the stored copy that the callback hands back. The poll idles the main looper because the
 * callback may arrive through it.
 */
package com.torletro.beautycircle.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvivel.model.Model;
import com.renvivel.ycf.AppTestRunner;
import com.torletro.beautycircle.model.database.DatabaseProvider;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.atomic.AtomicReference;

/** A post kept in the feed's cache takes the counts the app learns after it was stored. */
@RunWith(AppTestRunner.class)
public class PostTest {

    @Test
    public void newCircleInCountIsStoredAndTheCommentCountKept() throws Exception {
        // The post starts with 3 comments and 1 circle-in.
        Post post = Model.fromJson(Post.class, "{\"postId\":77,\"commentCount\":3,\"circleInCount\":1}");
        DatabaseProvider.getCategoryDao().savePosts(new Post[]{post});
        AtomicReference<Post> stored = new AtomicReference<>();
        // The callback receives the post as stored after the update.
        post.updateCircleInState(5L, stored::set);
        // Polls up to 500 times, 10 ms apart, which is about five seconds.
        for (int i = 0; i < 500 && stored.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(stored.get());
        // The count rises from 1 to 5. The comment count of 3, which the update was not given, is
        // kept.
        assertEquals(Long.valueOf(5), stored.get().circleInCount);
        assertEquals(Long.valueOf(3), stored.get().commentCount);
    }
}
