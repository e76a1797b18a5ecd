/*
 * Pages posts related to one post into a staggered grid, keyed in the cache by that post and the
 * current user. The constructor stores the related post id into postId and sets the page source
 * and tracking names. listPostData chains a task onto the cached related-post request and waits
 * for it; the task stores each response's seq in querySeq so the next page continues from that
 * cursor. getFbAd is overridden to hand the base a fixed ad configuration.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcTools;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.Key;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class PfRelatedPostListAdapter extends PfBasePostListAdapter {
    public PfRelatedPostListAdapter(Activity activity, ViewGroup gridView, int postItemLayout, Long relatedPostId,
                                    PostActionListener likeListener) {
        // Example key: related post 99 and user 7 give "...PfRelatedPostListAdapter_99_7".
        super(activity, gridView, postItemLayout, PfRelatedPostListAdapter.class.getName() + "_" + relatedPostId + "_" + AccountManager.getUserId(),
                likeListener, true);
        // listPostData reads this id on every page, so it must be set before the first load.
        this.postId = relatedPostId;
        this.pageSource = "related_post";
        this.trackingName = "RelatedPost";
    }

    @Override
    protected Key.Init.Response.FbAd getFbAd() {
        // Builds a new config on each call, with both adLimit and adOffset set to
        // Integer.MAX_VALUE.
        Key.Init.Response.FbAd fbAdConfig = new Key.Init.Response.FbAd();
        fbAdConfig.adLimit = Integer.MAX_VALUE;
        fbAdConfig.adOffset = Integer.MAX_VALUE;
        return fbAdConfig;
    }

    @Override
    protected ListResult<Post> listPostData(int offset, int limit, boolean isEmptyView) {
        try {
            // Offset 20 and limit 10 record 30 requested posts.
            requestedCount = offset + limit;
            Long myUserId = AccountManager.getUserId();
            // Paging relies on querySeq; the offset is not passed to the request.
            PromisedTask<?, ?, ListResult<Post>> postListTask = Post.listRelatedPostAndCache(postId, null, myUserId, querySeq, limit);
            PromisedTask<ListResult<Post>, Void, ListResult<Post>> task = new PromisedTask<ListResult<Post>, Void, ListResult<Post>>() {
                @Override
                public ListResult<Post> run(ListResult<Post> in) {
                    // Saves the server cursor before passing the page on unchanged.
                    querySeq = in.seq;
                    return in;
                }

                @Override
                public void onProgress(int percent) {
                    super.onProgress(percent);
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity)activity).updateProgress(percent);
                    }
                }
            };
            postListTask.then(task);
            return task.get();
        } catch (Exception e) {
            Log.e("PfRelatedPostListAdapter", "", e);
            // Errors are logged and turned into a null page.
            return null;
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(BcTools.getGridColumnCount(), 1);
    }
}
