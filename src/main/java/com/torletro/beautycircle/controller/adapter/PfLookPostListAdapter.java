/*
 * Pages posts of one look code into a staggered grid, where the look code, held in lookCode,
 * drives the request, the tracking name and the cache key. The constructor and setLookCode both
 * recompute trackingName and the cache key from lookCode, so the three stay consistent whenever
 * the code changes. listPostData chains a task onto the cached post request and waits for it. That
 * task saves the response's seq into querySeq, so each following page continues from where the
 * previous one stopped rather than from offset.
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
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class PfLookPostListAdapter extends PfBasePostListAdapter {
    /**
     * Defaults to "YMK", so a new adapter uses that code until setLookCode is called.
     */
    private String lookCode = "YMK";

    private void refreshCacheKey() {
        // The key combines class name, current user id and look code, for example
        // "...PfLookPostListAdapter_7_YMK"; a null user id becomes the text "null" through string
        // concatenation.
        setCacheKey(PfLookPostListAdapter.class.getName() + "_" + AccountManager.getUserId() + "_" + lookCode);
    }

    public PfLookPostListAdapter(Activity activity, ViewGroup gridView, int postItemLayout, PostActionListener likeListener) {
        super(activity, gridView, postItemLayout, null, likeListener, true);
        setSalonMode(lookCode);
        pageSource = "look_salon";
        // Only the exact string "YMK" gives "YMKLook"; any other code, null included, gives
        // "YCNLook".
        trackingName = "YMK".equals(lookCode) ? "YMKLook" : "YCNLook";
        refreshCacheKey();
    }

    public String getLookCode() {
        return lookCode;
    }

    public void setLookCode(String lookCode) {
        // Stores the new code before rebuilding trackingName and the cache key, because both are
        // derived from the field.
        this.lookCode = lookCode;
        trackingName = "YMK".equals(lookCode) ? "YMKLook" : "YCNLook";
        refreshCacheKey();
    }

    @Override
    protected ListResult<Post> listPostData(int offset, int limit, boolean isEmptyView) {
        try {
            // Records only the page size, not offset plus limit as the related-post and review
            // adapters do.
            requestedCount = limit;
            // The offset argument is not sent; the position in the list comes from querySeq, which
            // the previous page's response set.
            PromisedTask<?, ?, ListResult<Post>> postListTask = Post.updatePostAndCache(null, lookCode, null, AccountManager.getUserId(), querySeq, limit);
            PromisedTask<ListResult<Post>, Void, ListResult<Post>> task = new PromisedTask<ListResult<Post>, Void, ListResult<Post>>() {
                @Override
                public ListResult<Post> run(ListResult<Post> in) {
                    // Keeps the server's cursor for the next call; the response is then passed on
                    // unchanged.
                    querySeq = in.seq;
                    return in;
                }

                @Override
                public void onProgress(int percent) {
                    super.onProgress(percent);
                    // Progress reaches the screen only when the host activity is a BaseActivity;
                    // other hosts get no updates.
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity)activity).updateProgress(percent);
                    }
                }
            };
            postListTask.then(task);
            return task.get();
        } catch (Exception e) {
            // Any failure, including an interrupted or failed wait in get(), is logged and turns
            // into a null page.
            Log.e("PfLookPostListAdapter", "listPostData", e);
        }
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(BcTools.getGridColumnCount(), 1);
    }
}
