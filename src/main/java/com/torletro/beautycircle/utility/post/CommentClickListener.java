/*
 * Handles a tap on a post's comment button, guarded by the busy flag shared through
 * PostActionHelper so that repeated taps are dropped while one is in progress. It resolves the
 * post at the host's current index, logs analytics, then branches on the comment count. A post
 * that already has comments opens the comment screen straight away. A post with none first
 * requires an account token, after which CommentAccountCallback and CommentRunnable open the
 * screen.
 */
package com.torletro.beautycircle.utility.post;

import android.view.View;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.PostCircleEvent;
import com.torletro.beautycircle.controller.clflurry.PostEvent;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.ResUtils;

class CommentClickListener implements View.OnClickListener {
    final PostActionHelper owner;

    CommentClickListener(PostActionHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.busy) return;

        owner.setBusy(true);
        final PostFragmentCallback owner = this.owner.ownerRef.get();
        if (owner == null) { return; }

        final PostUtility.PostItemView item = this.owner.getPost(owner.getCurrentIndex());
        if (item == null) { return; }

        RegisterEvent.setSource("comment");
        String postEventId = PostUtility.getCircleId(item.getPost());
        if (postEventId != null) {
            new PostCircleEvent(postEventId, 0, "comment", this.owner.params.slide, 0, 0);
        }

        // Unlike the add-comment path, this event is always logged, using 0 as the creator id when
        // the post has no creator.
        new PostEvent("postview", "comment", item.postId, item.getPost().creator != null ? item.getPost().creator.userId : 0L,
                owner.getViewSource(), null, null, null, this.owner.params.sourceMedium, this.owner.params.source, BaseActivity.getSourceId(), item.getPost());
        // Example: a post with 3 comments opens the list immediately with the flag false, while a
        // post with 0 comments goes through sign-in and then opens it with the flag true.
        if (item.getCommentCount() > 0) {
            if (owner.getBaseActivity() instanceof BaseArcMenuActivity) {
                BaseArcMenuActivity arcMenuActivity = (BaseArcMenuActivity) owner.getBaseActivity();
                arcMenuActivity.handlePostAction(BaseArcMenuActivity.PostAction.COMMENT, item.getPost().postId, "postview");
            }
            Intents.openComments(owner.getBaseActivity(), item.getPost(), null, false, 2);
        } else {
            BaseActivity activity = owner.getBaseActivity();
            if (activity == null) return;
            AccountManager.requestAccountToken(
                    activity,
                    ResUtils.getString(StringResourceIds.bc_promote_register_title_comment),
                    new CommentAccountCallback(this, activity, item));
        }
    }
}
