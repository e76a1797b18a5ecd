/*
 * Once the save future succeeds, hands the ShareData to sharePanel.shareToFacebook. A failed save
 * falls to the inherited error dialog.
 */
package com.renvivel.ycf.activity;

import com.renvivel.ycf.funcam.SharePanel;

class FacebookCallback2 extends FunPlayActivity.VideoSaveCallback {

    final FunPlayActivity activity;

    FacebookCallback2(FunPlayActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(SharePanel.ShareData shareObject) {
        this.activity.sharePanel.shareToFacebook(shareObject);
    }
}
