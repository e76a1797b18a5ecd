/*
 * Runs on the UI thread after a token arrives on the add-comment path. If the activity is an
 * arc-menu activity, it is first told about the comment action. The comment screen is then opened
 * for the captured post with the flag set to true.
 */
package com.torletro.beautycircle.utility.post;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.Intents;

class AddCommentRunnable implements Runnable {
    final AddCommentAccountCallback callback;

    AddCommentRunnable(AddCommentAccountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.activity instanceof BaseArcMenuActivity) {
            BaseArcMenuActivity arcMenuActivity = (BaseArcMenuActivity) callback.activity;
            arcMenuActivity.handlePostAction(BaseArcMenuActivity.PostAction.COMMENT, callback.item.getPost().postId, "postview");
        }
        Intents.openComments(callback.activity, callback.item.getPost(), null, true, 2);
    }
}
