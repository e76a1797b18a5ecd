/*
 * Once the video is saved, shares the ShareData through an intent aimed at the stored package name
 * via sharePanel.shareWithIntent. A failed save shows the inherited error dialog instead.
 */
package com.renvivel.ycf.activity;

import com.renvivel.ycf.funcam.SharePanel;

class CustomShareCallback extends FunPlayActivity.VideoSaveCallback {

    final FunPlayActivity activity;
    final String packageName;

    CustomShareCallback(FunPlayActivity activity, String packageName) {
        activity.super();
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onSuccess(SharePanel.ShareData shareObject) {
        this.activity.sharePanel.shareWithIntent(shareObject, this.packageName);
    }
}
