/*
 * Feeds the discover screen: a trending list when neither a category id nor a type is given,
 * otherwise one category list. The trending case turns on Google ads through the base adapter's
 * initParam and adSlot, and it refreshes itself after ten minutes. Each page comes from
 * Post.createPostAndCache and is filtered in a refine task. When asked for, the page is recorded
 * as tile images before fetchPosts returns it.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.model.BCTileImage;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.AdUnitProvider;
import com.torletro.beautycircle.utility.GoogleAdProvider;
import com.torletro.beautycircle.utility.post.PostUtility;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;

public class DiscoverListAdapter extends PfBasePostListAdapter {
    private String keyword;
    public boolean trendingEnabled;
    private final Long categoryId;

    public DiscoverListAdapter(Activity activity, ViewGroup parent, int partitionCount, Long cmId, String cmType, PostActionListener listener) {
        // Null parts appear as the text null in the cache key, e.g. an absent id with type x gives
        // a key ending in _null_x.
        super(activity, parent, partitionCount, DiscoverListAdapter.class.getName() + "_" + (cmId != null ? cmId : "null") + "_" + (cmType != null ? cmType : "null"), listener, true);
        this.categoryId = cmId;
        listType = cmType;
        if (cmId == null && cmType == null) {
            listType = "trending";
            pageName = "Trending";
            adEnabled = true;
            // Enable ad
            initParam = GoogleAdProvider.createInitParam();
            adSlot = AdUnitProvider.getAdUnitId(1);
        } else {
            pageName = "Category";
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public boolean shouldRefresh() {
        // 10 * 60 * 1000 is ten minutes in milliseconds; a trending list last refreshed eleven
        // minutes ago sets forceRefresh and refreshes.
        if ("trending".equals(listType) && ((System.currentTimeMillis() - lastRefreshTime) > 10 * 60 * 1000)) {
            forceRefresh = true;
            return true;
        }
        return super.shouldRefresh();
    }

    @Override
    protected ListResult<Post> fetchPosts(int offsetIndex, int limit, boolean offline) {
        // Records how many items should exist after this page, e.g. offset 40 and limit 20 give
        // 60.
        expectedCount = (long) offsetIndex + limit;

        ListResult<Post> results = null;
        try {
            // Fetch data
            final boolean filterFollowing = (itemLayoutId == LayoutRes.bc_view_item_following_post);
            Long user = AccountManager.getUserId();
            PromisedTask task = Post.createPostAndCache(null, categoryId, listType,
                    null, null, user, pageKey, nextToken, limit, keyword);

            // Refine result
            PromisedTask refineTask = new PromisedTask<ListResult<Post>, Void, ListResult<Post>>() {

                @Override
                public ListResult<Post> run(ListResult<Post> results) {
                    // A missing result or a missing list becomes a null page.
                    if (results == null || results.results == null) {
                        return null;
                    }

                    final Predicate<Post> filterPostFollowing = new Predicate<Post>() {
                        @Override
                        public boolean apply(Post input) {
                            // Keeps a post unless the filter is on and the post is a live post
                            // that has ended.
                            return !filterFollowing || !PostUtility.isLivePost(input) || !PostUtility.isLiveEnded(input);
                        }
                    };
                    results.results = new ArrayList<>(Collections2.filter(results.results, filterPostFollowing));

                    // Tiles are recorded only when shouldRecordTiles allows it and the filtered
                    // list is non-empty.
                    if (DiscoverListAdapter.this.shouldRecordTiles()) {
                        if (results.results != null && !results.results.isEmpty()) {
                            BCTileImage.setFromDiscover(results.results);
                        }
                    }
                    return results;
                }

                @Override
                public void onError(int errorCode) {
                    // Errors also go to the hosting activity's handleError when it is a
                    // BaseActivity.
                    super.onError(errorCode);
                    Activity activity = DiscoverListAdapter.this.activity;
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).handleError(errorCode);
                    }
                }
            };
            task.then(refineTask);
            // Blocks until the refine step finishes; exceptions are logged and null is returned.
            results = (ListResult<Post>) refineTask.get();
        } catch (Exception e) {
            Log.e("PfDiscoverListAdapter", "", e);
        }
        return results;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(BcTools.getGridColumnCount(), StaggeredGridLayoutManager.VERTICAL);
    }
}
