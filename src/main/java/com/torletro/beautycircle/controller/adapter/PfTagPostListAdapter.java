/*
 * Pages the posts that carry one tag into a staggered grid, keyed in the cache by tag name and
 * current user. listPostData asks the tag search by offset and limit, chains a task that hands the
 * page back unchanged while forwarding progress to a BaseActivity host, and waits for it. Any
 * exception is logged and yields a null page.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkSearch;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class PfTagPostListAdapter extends PfBasePostListAdapter {

    /**
     * Set only by the constructor and sent with every page request.
     */
    private String tagName;

    public PfTagPostListAdapter(Activity activity, ViewGroup gridView, int postItemLayout, String tagName, PostActionListener likeListener) {
        // Example key: tag "nails" and user 7 give "...PfTagPostListAdapter_nails_7".
        super(activity, gridView, postItemLayout, PfTagPostListAdapter.class.getName() + "_" + tagName + "_" + AccountManager.getUserId(), likeListener, true);
        this.tagName = tagName;
    }

    @Override
    protected ListResult<Post> listPostData(int offset, int limit, boolean isEmptyView) {
        try {
            // Records only the page size, not a running total.
            requestedCount = limit;
            // This request pages by offset; querySeq is neither read nor updated.
            PromisedTask<?, ?, ListResult<Post>> postListTask = NetworkSearch.listTagPosts(tagName, offset, limit, AccountManager.getUserId());
            PromisedTask<ListResult<Post>, Void, ListResult<Post>> task = new PromisedTask<ListResult<Post>, Void, ListResult<Post>>() {
                @Override
                public ListResult<Post> run(ListResult<Post> input) {
                    // passResult passes the response through unchanged (PromisedTask.onResult is the void result hook).
                    return passResult(input);
                }

                // Identity step: the page is returned exactly as received.
                public ListResult<Post> passResult(ListResult<Post> in) {
                    return in;
                }

                @Override
                public void onProgress(int percent) {
                    // Calls the base handler first, then mirrors the percent to the host screen.
                    super.onProgress(percent);
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity)activity).updateProgress(percent);
                    }
                }
            };
            postListTask.then(task);
            return task.get();
        } catch (Exception e) {
            Log.e("PfTagPostListAdapter", "listPostData", e);
        }
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(BcTools.getGridColumnCount(), 1);
    }
}
