/*
 * Receives the outcome of the account-token request started by an add-comment tap. Failure and
 * cancel only show a debug toast. Success posts AddCommentRunnable to the activity's UI thread,
 * carrying the captured activity and post item.
 */
package com.torletro.beautycircle.utility.post;

import android.app.Activity;

import com.torletro.beautycircle.utility.AccountManager;

import ui.utility.ToastUtils;

class AddCommentAccountCallback implements AccountManager.AccountCallback {
    final Activity activity;
    final PostUtility.PostItemView item;

    AddCommentAccountCallback(AddCommentClickListener listener, Activity activity, PostUtility.PostItemView item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onFail() {
        ToastUtils.showDebug("(onAddCommentBtnClickListener) Get AccountToken Fail");
    }

    @Override
    public void onCancel() {
        ToastUtils.showDebug("(onAddCommentBtnClickListener) Get AccountToken Cancel");
    }

    @Override
    public void onSuccess(String token) {
        activity.runOnUiThread(new AddCommentRunnable(this));
    }
}
