/*
 * Completes the cancel flow that CancelRemindClickListener starts once a token is obtained. It
 * switches the remind button and state off for the stored view and live id, and shows an untitled
 * confirmation dialog. It then asks LiveReminderService to remove the reminder and builds a
 * PostEvent. Every value it needs is read through the click listener it was built with.
 */
package com.torletro.beautycircle.utility.post;

import app.dialogs.AlertDialog;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.PostEvent;
import com.torletro.beautycircle.model.network.LiveReminderService;
import com.torletro.beautycircle.utility.AccountManager;

/**
 * Turns the live reminder off once an account token is available.
 */
class CancelRemindLoginCallback implements AccountManager.AccountCallback
{
    final CancelRemindClickListener clickListener;

    CancelRemindLoginCallback(CancelRemindClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    /**
     * Failure and cancel leave the reminder state and the button untouched.
     */
    @Override
    public void onFailure()
    {
    }

    @Override
    public void onCancel()
    {
    }

    @Override
    public void onSuccess(String token)
    {
        this.clickListener.postItemView.setRemindButtonState(this.clickListener.view, false);
        this.clickListener.postItemView.setRemindState(this.clickListener.view, false, this.clickListener.liveId);
        BaseActivity baseActivity = this.clickListener.postItemView.getActivity();
        // Without an attached activity only the dialog is skipped, and the removal request and the
        // event still go ahead.
        if (baseActivity != null)
        {
            final AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(baseActivity);
            builder.useNoTitleStyle();
            builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
            builder.setMessage(StringResourceIds.bc_post_dialog_live_cancel_remind_me_message_ex);
            builder.show();
        }

        LiveReminderService.removeReminder(token, this.clickListener.liveId, "LIVE_REMIND");
        // The creator's userId is sent as 0 when the post has no creator, and three event
        // arguments are passed as null.
        new PostEvent("postview", "remind_me", Long.valueOf(this.clickListener.postItemView.postId),
                Long.valueOf(this.clickListener.postItemView.post.creator != null ? this.clickListener.postItemView.post.creator.userId : 0),
                this.clickListener.postItemView.pageInfo.getPageType(),
                null,
                null,
                null,
                this.clickListener.postItemView.trackingInfo.referrerType,
                this.clickListener.postItemView.trackingInfo.referrerId,
                this.clickListener.postItemView.trackingInfo.referrerName,
                this.clickListener.postItemView.post
        );
    }
}
