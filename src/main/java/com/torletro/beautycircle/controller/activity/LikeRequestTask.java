/*
 * Finishes a like after the server call. On success it raises the shared current post's like
 * count, marks it liked, redraws the counts and notifies point listeners; error 524 shows an error
 * dialog and other errors are ignored.
 */
package com.torletro.beautycircle.controller.activity;

import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.RefreshManager;
import com.pf.common.utility.PromisedTask;

class LikeRequestTask extends PromisedTask.TaskCallback<Void> {
    final LikeTokenCallback tokenCallback;

    LikeRequestTask(LikeTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    protected void onDone(Void aVoid) {
        // A null count is left null rather than started at one.
        if (PostPhotoViewerActivity.currentPost.likeCount != null) {
            ++PostPhotoViewerActivity.currentPost.likeCount;
        }
        PostPhotoViewerActivity.currentPost.isLiked = true;

        tokenCallback.clickListener.activity.updateCommentCount(PostPhotoViewerActivity.currentPost);
        RefreshManager.pointEvent.notifyListeners(null);
    }

    @Override
    protected void onError(int errorCode) {
        if (errorCode == 524) {
            DialogUtils.showErrorDialog(tokenCallback.clickListener.activity, false);
        }
    }

}
