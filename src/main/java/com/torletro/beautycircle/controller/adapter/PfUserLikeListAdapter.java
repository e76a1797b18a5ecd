/*
 * Lists the posts liked by one user, the first entry of userIds, reusing UserPostListAdapter with
 * its own page source and tracking name. setUserIds is overridden so the cache key depends on that
 * first user and the current viewer. listPostData asks for liked posts from the querySeq cursor
 * and stores the new seq from each response for the next page.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class PfUserLikeListAdapter extends UserPostListAdapter {
    public PfUserLikeListAdapter(Activity activity, ViewGroup gridView, int postItemLayout, Long[] userIds, PostActionListener likeListener) {
        super(activity, gridView, postItemLayout, userIds, likeListener);
        this.pageSource = "profile_likes";
        this.trackingName = "MeLikes";
    }

    @Override
    public void setUserIds(Long[] userIds) {
        this.userIds = userIds;
        // Only the first id counts; a null or empty array gives a null user, which appears as
        // "null" in the cache key.
        Long userId = userIds != null && userIds.length > 0 ? userIds[0] : null;
        setCacheKey(PfUserLikeListAdapter.class.getName() + "_" + userId + "_" + AccountManager.getUserId());
    }

    @Override
    protected ListResult<Post> listPostData(int offset, int limit, boolean isEmptyView) {
        try {
            // A null or empty userIds makes userIds[0] throw, which the catch below logs before
            // returning null; paging uses querySeq, not offset.
            PromisedTask<?, ?, ListResult<Post>> postListTask = NetworkPost.listLikes("Post", userIds[0], AccountManager.getUserId(), querySeq, limit);
            PromisedTask<ListResult<Post>, Void, ListResult<Post>> task = new PromisedTask<ListResult<Post>, Void, ListResult<Post>>() {
                @Override
                public ListResult<Post> run(ListResult<Post> in) {
                    // Updates the cursor so the following call continues after this page.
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
            Log.e("PfUserLikeListAdapter", "", e);
        }
        return null;
    }
}
