package com.torletro.beautycircle.controller.activity;

import static com.torletro.beautycircle.controller.activity.FeedTestSupport.count;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.fromLink;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.item;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.last;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.settle;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.signInAnn;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.started;
import static com.torletro.beautycircle.controller.activity.FeedTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.AppTestRunner;
import com.renvivel.ycf.R;
import com.torletro.beautycircle.controller.adapter.PfFeedListAdapter;
import com.torletro.beautycircle.model.Post;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/** The feed's Following tab, by the top bar and by ybc://feed: Ann, who follows Cy, sees Cy's posts and no one else's, one request a page, the next page on scrolling. */
@RunWith(AppTestRunner.class)
public class FollowingTabTest {
    @Rule
    public final TestRule mountAndSignOut = FeedTestSupport.mountAndSignOut();
    /** Cy's posts that the test makes. */
    private final List<Long> made = new ArrayList<>();
    private ActivityController<MainActivity> feed;

    /** The creators of the posts the Following list holds (its suggestion row left out), or null while it is not shown. */
    private static Set<Long> creators(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.bc_list_view);
        if (!(list.getAdapter() instanceof PfFeedListAdapter)) {
            return null;
        }
        Set<Long> creators = new HashSet<>();
        for (Post post : ((PfFeedListAdapter) list.getAdapter()).getAll()) {
            if (post.postId > -100) {
                creators.add(post.creator.userId);
            }
        }
        return creators;
    }

    /** Waits for the tab's first page (20 of Cy's posts), scrolls to its end for the second, and counts the requests. */
    private static void listsCysPostsAPageARequest(MainActivity main, int asked) throws Exception {
        until(() -> creators(main) != null && ((PfFeedListAdapter) ((RecyclerView) main.findViewById(R.id.bc_list_view)).getAdapter()).getOffset() >= 20);
        settle();
        assertEquals(asked + 1, count("listMyFeed"));
        assertEquals("1", last("listMyFeed", "userId"));
        assertEquals(Set.of(3L), creators(main));
        assertNotNull(item(main, "Cy's frame 19"));

        RecyclerView list = main.findViewById(R.id.bc_list_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        until(() -> item(main, "Beach frame") != null);
        settle();
        assertEquals(asked + 2, count("listMyFeed"));
        assertEquals("20", last("listMyFeed", "seq"));
        assertEquals(Set.of(3L), creators(main));
    }

    @Before
    public void cyPostsTwentyFrames() throws Exception {
        FeedTestSupport.cyPosts("Cy's frame", 20, made);
        signInAnn(); // the stand-in's Ann follows Cy
    }

    @After
    public void closeAndDelete() throws Exception {
        FeedTestSupport.closeFollowing(feed, made);
    }

    @Test
    public void annsFollowingTabByTheTopBarListsCysPostsAPageARequest() throws Exception {
        feed = Robolectric.buildActivity(MainActivity.class).setup();
        int asked = count("listMyFeed");
        feed.get().findViewById(R.id.bc_home_following).performClick();
        listsCysPostsAPageARequest(feed.get(), asked);
    }

    @Test
    public void annsFollowingTabByTheFeedLinkListsCysPostsAPageARequest() throws Exception {
        int asked = count("listMyFeed");
        feed = Robolectric.buildActivity(MainActivity.class, started(fromLink("ybc://feed"))).setup();
        listsCysPostsAPageARequest(feed.get(), asked);
    }
}
