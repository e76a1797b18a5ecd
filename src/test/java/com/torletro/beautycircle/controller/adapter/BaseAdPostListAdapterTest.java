package com.torletro.beautycircle.controller.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.AppTestRunner;
import com.torletro.beautycircle.model.AdPost;
import com.torletro.beautycircle.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The trending feed's ads: each stored ad view is placed in the list once. */
@RunWith(AppTestRunner.class)
public class BaseAdPostListAdapterTest {

    @Test
    public void anAdRenderedBeforeThePagesAdIsPlacedDoesNotPlaceThatAdTwice() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DiscoverListAdapter trending = new DiscoverListAdapter(host, new RecyclerView(host), 2, null, null, null);
        trending.setLoadingEnabled(false); // the test hands the page over itself
        for (int i = 0; i < 8; i++) {
            trending.addItem(new Post());
        }
        View first = new View(host);
        trending.adViews.add(first);
        trending.onItemsLoaded(); // the page has loaded: its ad goes to the first slot
        trending.adViews.add(new View(host));
        trending.onItemsLoaded(); // a second ad renders before the first is placed
        shadowOf(Looper.getMainLooper()).idle();
        int placed = 0;
        for (Post item : trending.getAll()) {
            placed += item instanceof AdPost && ((AdPost) item).mAdView == first ? 1 : 0;
        }
        assertEquals(1, placed);
    }
}
