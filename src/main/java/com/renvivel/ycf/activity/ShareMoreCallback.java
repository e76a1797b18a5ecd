/*
 * After saving, opens the share dialog from sharePanel.createShareTask and attaches a dismiss
 * listener that sets the activity's shared flag from whether the user really shared, since shareTo
 * cleared it for this target.
 */
package com.renvivel.ycf.activity;

import com.renvivel.ycf.funcam.ShareDialog2;
import com.renvivel.ycf.funcam.SharePanel;

class ShareMoreCallback extends FunPlayActivity.VideoSaveCallback {

    final FunPlayActivity activity;

    ShareMoreCallback(FunPlayActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(SharePanel.ShareData shareObject) {
        final ShareDialog2 shareDialog = this.activity.sharePanel.createShareTask(shareObject, true);
        shareDialog.setOnDismissListener(new ShareMoreDismissListener(this, shareDialog));
    }
}
