/*
 * Turns a click into an account-token request whose success callback turns on the reminder for one
 * live broadcast. The post item view, live id and view are stored so RemindMeLoginCallback can
 * read them once a token arrives. The click itself only sets up registration tracking and the
 * prompt title.
 */
package com.torletro.beautycircle.utility.post;

import android.view.View;

import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.ResUtils;

class RemindMeClickListener implements View.OnClickListener
{
    final PostUtility.PostItemView postItemView;
    final long liveId;
    final View view;
    
    RemindMeClickListener(PostUtility.PostItemView postItemView, long liveId, View view)
    {
        this.postItemView = postItemView;
        this.liveId = liveId;
        this.view = view;
    }

    @Override
    public void onClick(View view)
    {
        // Only when no token exists yet are "remind_me" and the live id recorded with
        // RegisterEvent, ahead of the token request.
        if (AccountManager.getAccountToken() == null)
        {
            RegisterEvent.setSources("remind_me");
            RegisterEvent.setLiveId(this.liveId);
        }
        // Prefer the live host's name, then the creator's display name
        final String name = this.postItemView.post.tags != null && this.postItemView.post.tags.liveTag != null && this.postItemView.post.tags.liveTag.hostName != null ? this.postItemView.post.tags.liveTag.hostName : this.postItemView.post.creator != null && this.postItemView.post.creator.displayName != null ? this.postItemView.post.creator.displayName : "";
        // The chosen name fills the prompt title, and it is an empty string when there is neither
        // a host name nor a creator name.
        AccountManager.requestAccountToken(this.postItemView.getActivity(), ResUtils.getFormattedString(StringResourceIds.bc_promote_register_title_remind_me, name), new RemindMeLoginCallback(this));

    }
}
