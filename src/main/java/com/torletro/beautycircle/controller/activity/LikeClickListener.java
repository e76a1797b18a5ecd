/*
 * Starts a like or unlike from the photo viewer. It reads the button's current state from its tag,
 * requests an account token, and passes both to LikeTokenCallback.
 */
package com.torletro.beautycircle.controller.activity;

import android.view.View;

import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.ResUtils;

class LikeClickListener implements View.OnClickListener {
    final PostPhotoViewerActivity activity;

    LikeClickListener(PostPhotoViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The tag is set by setLikeState; unboxing a missing tag throws.
        final boolean wasLiked = (Boolean) view.getTag();
        AccountManager.requestAccountToken(activity, ResUtils.getString(StringResourceIds.bc_promote_register_title_like), new LikeTokenCallback(this, view, wasLiked));
    }

}
