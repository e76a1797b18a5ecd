/*
 * Once the save future succeeds, hands the ShareData to sharePanel.shareToInstagram. A failed save
 * falls to the inherited error dialog.
 */
package com.renvivel.ycf.activity;

import com.renvivel.ycf.funcam.SharePanel;

class InstagramCallback extends FunPlayActivity.VideoSaveCallback {

    final FunPlayActivity activity;

    InstagramCallback(FunPlayActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(SharePanel.ShareData shareObject) {
        this.activity.sharePanel.shareToInstagram(shareObject);
    }
}
