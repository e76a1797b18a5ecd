/*
 * Continues a like tap once an account token request ends; failure and cancel only show debug
 * toasts. With a token, the button is first flipped on the UI thread. The post is then either
 * unliked, with the shared post's count and flag changed here at once, or liked through
 * PointManager, whose completion LikeRequestTask handles.
 */
package com.torletro.beautycircle.controller.activity;

import android.view.View;

import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.PointManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.utility.post.PostUtility;
import com.pf.common.utility.Defaults;

import ui.utility.ToastUtils;

class LikeTokenCallback implements AccountManager.AccountCallback {
    final LikeClickListener clickListener;
    final View view;
    final boolean wasLiked;

    LikeTokenCallback(LikeClickListener clickListener, View view, boolean wasLiked) {
        this.clickListener = clickListener;
        this.view = view;
        this.wasLiked = wasLiked;
    }

    @Override
    public void onFail() {
        ToastUtils.showDebug("Get AccountToken Fail");
    }

    @Override
    public void onCancel() {
        ToastUtils.showDebug("Get AccountToken Cancel");
    }

    @Override
    public void onTokenReceived(final String rawToken) {
        // wasLiked is the state before the tap, so true means this tap unlikes.
        if (wasLiked) {
            clickListener.activity.runOnUiThread(new LikeUiUpdateTask(this));
            // The unlike call's outcome is not awaited; the local count and flag change right
            // after it.
            NetworkPost.unlikePost(rawToken, "Post", Defaults.unboxLong(PostPhotoViewerActivity.currentPost.postId));
            if (PostPhotoViewerActivity.currentPost.likeCount != null) {
                --PostPhotoViewerActivity.currentPost.likeCount;
            }
            PostPhotoViewerActivity.currentPost.isLiked = false;
            clickListener.activity.updateCommentCount(PostPhotoViewerActivity.currentPost);
            RefreshManager.pointEvent.notifyListeners(null);
        } else {
            clickListener.activity.runOnUiThread(new LikeUiUpdateTask(this));
            PostUtility.onLikePost(clickListener.activity);
            // Only the like path waits for the server before counting.
            PointManager.likePostTask(rawToken, "Post", Defaults.unboxLong(PostPhotoViewerActivity.currentPost.postId))
                    .done(new LikeRequestTask(this));
        }
    }

}
