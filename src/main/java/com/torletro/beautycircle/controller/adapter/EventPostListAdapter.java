/*
 * Lists the posts of one event, identified by an event id and key, in a staggered grid. fetchPosts
 * gets a page with Post.fetchPostByIdAndCache, and its refine task copies the posts into the
 * static pendingLogPosts list and builds a look_show event for each. Its onDone step sets the
 * event title and background color on an EventPostsActivity host. eventLogged limits those events
 * to once until resetLogged clears it, and updateEvent switches the cache key when the event
 * changes. Clicks build a click_post event after the base handling.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.controller.activity.EventPostsActivity;
import com.torletro.beautycircle.controller.clflurry.ShopLookPageEvent;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.GroupResult;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkCommon;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;

import java.util.ArrayList;

public class EventPostListAdapter extends PfBasePostListAdapter {
    /**
     * Static, so every instance shares it; all reads and writes synchronize on it.
     */
    private static ArrayList<Post> pendingLogPosts = new ArrayList<>();
    private Long eventId;
    private String eventKey;
    private Activity activity;
    private boolean eventLogged;

    public EventPostListAdapter(Activity activity, ViewGroup parent, int partitionCount, Long eventId, String eventKey, String listTitle, String category, PostActionListener listener) {
        super(activity, parent, partitionCount, buildCacheKey(eventId, eventKey), listener, true);
        this.activity = activity;
        this.eventKey = eventKey;
        this.eventId = eventId;
        pageName = listTitle;
        this.category = category;
    }

    /**
     * Static because it runs inside the super constructor call, where no instance method may be
     * called yet.
     */
    private static String buildCacheKey(Long eventId, String eventKey) {
        return EventPostListAdapter.class.getName() + "_" + eventId + "_" + eventKey;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void resetLogged() {
        eventLogged = false;
    }

    public void logPostShows() {
        synchronized (pendingLogPosts) {
            // Returns when events were already built since the last resetLogged, or when nothing
            // is pending.
            if (eventLogged || CollectionUtils.isEmpty(pendingLogPosts)) {
                return;
            }

            for (Post post: pendingLogPosts) {
                new ShopLookPageEvent("look_show", EventPostsActivity.getLauncherSource(),
                        post.hasNoLinkButton(), Long.toString(Defaults.unboxLong(post.postId)),
                        String.valueOf(eventId), eventKey);
            }
            eventLogged = true;
        }
    }

    public void updateEvent(Long eventId, String eventKey) {
        // The cache key changes only when the id or the key differs, so passing the same event
        // again keeps the cached list.
        if (!ObjectHelper.equal(this.eventId, eventId) || !ObjectHelper.equal(this.eventKey, eventKey)) {
            this.eventId = eventId;
            this.eventKey = eventKey;
            setCacheKey(buildCacheKey(eventId, eventKey));
        }
    }

    @Override
    public boolean shouldRefresh() {
        // Fires only when listType is trending and more than ten minutes have passed since
        // lastRefreshTime; otherwise the base rule decides.
        if ("trending".equals(listType) && ((System.currentTimeMillis() - lastRefreshTime) > 10 * 60 * 1000)) {
            forceRefresh = true;
            return true;
        }
        return super.shouldRefresh();
    }

    @Override
    protected ListResult<Post> fetchPosts(int offsetIndex, int limit, boolean offline) {
        // Count expected once this page arrives, e.g. offset 0 and limit 20 give 20.
        expectedCount = (long) offsetIndex + limit;

        ListResult<Post> results = null;
        try {
            // Fetch data
            Long user = AccountManager.getUserId();
            PromisedTask task = Post.fetchPostByIdAndCache(eventKey, eventId, user, nextToken, limit);

            // Refine result
            PromisedTask refineTask = new PromisedTask<GroupResult<Post>, Void, ListResult<Post>>() {
                @Override
                public ListResult<Post> run(GroupResult<Post> results) {
                    // A non-empty page replaces the pending posts, then logPostShows runs while
                    // this thread still holds the lock; Java monitors are reentrant, so it can
                    // take the lock again there.
                    if (!CollectionUtils.isEmpty(results.results)) {
                        synchronized (pendingLogPosts) {
                            pendingLogPosts.clear();
                            pendingLogPosts.addAll(results.results);
                            EventPostListAdapter.this.logPostShows();
                        }
                    }
                    // The GroupResult is passed on as the page, which is how eventTitle and
                    // eventMeta reach onDone.
                    return results;
                }

                @Override
                protected synchronized void onDone(ListResult<Post> aVoid) {
                    if (EventPostListAdapter.this.activity instanceof EventPostsActivity) {
                        ((EventPostsActivity) EventPostListAdapter.this.activity).getTopBar().setTitle(((GroupResult) aVoid).eventTitle);
                        NetworkCommon.EvtMeta meta = ((GroupResult) aVoid).eventMeta;
                        // The background color is parsed and sent to the activity only when the
                        // event metadata has a non-empty bgColor.
                        if (meta != null && !TextUtils.isEmpty(meta.bgColor)) {
                            int color = ResUtils.parseColor(meta.bgColor);
                            ((EventPostsActivity) EventPostListAdapter.this.activity).notifyFragmentIndex(color);
                        }
                    }
                    super.onDone(aVoid);
                }

                @Override
                public void onError(int errorCode) {
                    super.onError(errorCode);
                    if (EventPostListAdapter.this.activity instanceof BaseActivity) {
                        ((BaseActivity) EventPostListAdapter.this.activity).handleError(errorCode);
                    }
                }
            };
            task.then(refineTask);
            // Blocks until the refine step finishes; exceptions are logged and null is returned.
            results = (ListResult<Post>) refineTask.get();
        } catch (Exception e) {
            Log.e("PfEventPostListAdapter", "", e);
        }
        return results;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(BcTools.getGridColumnCount(), StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected void onPostClicked(Post p) {
        // Base click handling runs first, then the click_post event is built with the current
        // event id and key.
        super.onPostClicked(p);

        new ShopLookPageEvent("click_post", EventPostsActivity.getLauncherSource(),
                p.hasNoLinkButton(), Long.toString(Defaults.unboxLong(p.postId)),
                String.valueOf(eventId), eventKey);
    }

}
