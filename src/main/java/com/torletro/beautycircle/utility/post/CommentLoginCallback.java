/*
 * Receives the outcome of an account-token request and, on success, opens a report dialog for one
 * comment. It passes along a CommentDialogRunnable that reports back to the post item view.
 * Failure and cancel only show debug toasts.
 */
package com.torletro.beautycircle.utility.post;

import android.view.View;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;

import ui.utility.ToastUtils;

class CommentLoginCallback implements AccountManager.AccountCallback
{
    final PostUtility.PostItemView postItemView;
    final long commentId;
    final View view;

    CommentLoginCallback(PostUtility.PostItemView postItemView, long commentId, View view)
    {
        this.postItemView = postItemView;
        this.commentId = commentId;
        this.view = view;
    }

    @Override
    public void onFailure()
    {
        ToastUtils.showDebug("Get AccountToken Fail");
    }

    @Override
    public void onCancel()
    {
        ToastUtils.showDebug("Get AccountToken Cancel");
    }

    @Override
    public void onSuccess(String token)
    {
        // A null token opens nothing, and the report is filed as type "Comment" with
        // ReportSource.POST.
        if (token != null)
        {
            DialogUtils.showReportDialog(this.postItemView.getActivity(), token, "Comment", this.commentId, DialogUtils.ReportSource.POST, new CommentDialogRunnable(this));
        }
    }
}
