/*
 * Completes the flow that RemindMeClickListener starts once a token is obtained. It switches the
 * remind button and state on for the stored view and live id, and shows a titled confirmation
 * dialog. It then asks LiveReminderService to add the reminder and builds a PostEvent. It follows
 * CancelRemindLoginCallback step for step, differing in the true flags, the dialog text and title,
 * and addReminder.
 */
package com.torletro.beautycircle.utility.post;

import app.dialogs.AlertDialog;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.PostEvent;
import com.torletro.beautycircle.model.network.LiveReminderService;
import com.torletro.beautycircle.utility.AccountManager;

/**
 * Turns the live reminder on once an account token is available.
 */
class RemindMeLoginCallback implements AccountManager.AccountCallback
{
    final RemindMeClickListener clickListener;

    RemindMeLoginCallback(RemindMeClickListener clickListener)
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
        this.clickListener.postItemView.setRemindButtonState(this.clickListener.view, true);
        this.clickListener.postItemView.setRemindState(this.clickListener.view, true, this.clickListener.liveId);
        BaseActivity baseActivity = this.clickListener.postItemView.getActivity();
        // Without an attached activity only the dialog is skipped, and the reminder request and
        // the event still go ahead.
        if (baseActivity != null)
        {
            final AlertDialog.Builder builder = new AlertDialog.StyledBuilder(baseActivity);
            builder.setTitle(StringResourceIds.bc_post_dialog_live_remind_me_message_title);
            builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
            builder.setMessage(StringResourceIds.bc_post_dialog_live_remind_me_message_desc);
            builder.show();
        }

        LiveReminderService.addReminder(token, this.clickListener.liveId, "LIVE_REMIND");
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
