/*
 * Once the shared save future succeeds, passes the saved ShareData, together with the stored
 * source string and CrossType, to sharePanel.shareToBeautyCircle. A failed save falls to the
 * inherited error dialog.
 */
package com.renvivel.ycf.activity;

import com.renvivel.ycf.clflurry.CrossType;
import com.renvivel.ycf.funcam.SharePanel;

class CrossShareCallback extends FunPlayActivity.VideoSaveCallback {

    final FunPlayActivity activity;
    final String source;
    final CrossType crossType;

    CrossShareCallback(FunPlayActivity activity, String source, CrossType crossType) {
        // The qualified super call is needed because VideoSaveCallback is an inner class bound to
        // a FunPlayActivity instance.
        activity.super();
        this.activity = activity;
        this.source = source;
        this.crossType = crossType;
    }

    @Override
    public void onSuccess(SharePanel.ShareData shareObject) {
        this.activity.sharePanel.shareToBeautyCircle(shareObject, source, crossType);
    }
}
