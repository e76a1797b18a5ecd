/*
 * Handles a tap on a post's add-comment control. It resolves the post at the host's current index,
 * records analytics, then asks AccountManager for a token so that AddCommentAccountCallback and
 * AddCommentRunnable can open the comment screen once the user is signed in. Unlike
 * CommentClickListener, it neither checks nor sets the helper's busy flag.
 */
package com.torletro.beautycircle.utility.post;

import android.view.View;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.PostCircleEvent;
import com.torletro.beautycircle.controller.clflurry.PostEvent;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.ResUtils;

class AddCommentClickListener implements View.OnClickListener {
    final PostActionHelper owner;

    AddCommentClickListener(PostActionHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The helper holds its host only through a weak reference, so a tap arriving after the
        // host is gone does nothing.
        final PostFragmentCallback owner = this.owner.ownerRef.get();
        if (owner == null) { return; }

        final PostUtility.PostItemView item = this.owner.getPost(owner.getCurrentIndex());
        if (item == null) { return; }

        RegisterEvent.setSource("comment");
        String postEventId = PostUtility.getCircleId(item.getPost());
        if (postEventId != null) {
            new PostCircleEvent(postEventId, 0, "comment", this.owner.params.slide, 0, 0);
        }

        // The post event is logged only when the creator is known, because it needs the creator's
        // user id.
        if (item.getPost().creator != null) {
            new PostEvent("postview", "comment", item.postId, item.getPost().creator.userId,
                    owner.getViewSource(), null, null, null, this.owner.params.sourceMedium, this.owner.params.source, BaseActivity.getSourceId(), item.getPost());
        }

        BaseActivity activity = owner.getBaseActivity();
        if (activity == null) { return; }

        AccountManager.requestAccountToken(
                activity,
                ResUtils.getString(StringResourceIds.bc_promote_register_title_comment),
                new AddCommentAccountCallback(this, activity, item));
    }
}
