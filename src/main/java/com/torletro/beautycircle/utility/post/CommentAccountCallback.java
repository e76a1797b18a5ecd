/*
 * Receives the outcome of the token request that CommentClickListener makes when a post has no
 * comments yet. Success posts CommentRunnable to the UI thread to open the comment screen.
 */
package com.torletro.beautycircle.utility.post;

import android.app.Activity;

import com.torletro.beautycircle.utility.AccountManager;

import ui.utility.ToastUtils;

class CommentAccountCallback implements AccountManager.AccountCallback {
    final CommentClickListener clickListener;
    final Activity activity;
    final PostUtility.PostItemView item;

    CommentAccountCallback(
            CommentClickListener clickListener,
            Activity activity,
            PostUtility.PostItemView item) {
        this.clickListener = clickListener;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onFail() {
        // Clearing the shared busy flag lets the comment and circle-it buttons respond again after
        // the request fails or is cancelled.
        clickListener.owner.setBusy(false);
        ToastUtils.showDebug("(onCommentBtnClickListener) Get AccountToken Fail");
    }

    @Override
    public void onCancel() {
        clickListener.owner.setBusy(false);
        ToastUtils.showDebug("(onCommentBtnClickListener) Get AccountToken Cancel");
    }

    @Override
    public void onSuccess(String token) {
        activity.runOnUiThread(new CommentRunnable(this));
    }
}
