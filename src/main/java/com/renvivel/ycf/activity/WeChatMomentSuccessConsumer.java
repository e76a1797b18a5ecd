/*
 * Receives the prepared share data on the main thread and passes it to
 * sharePanel.shareToWeChatMoment of the callback's activity.
 */
package com.renvivel.ycf.activity;

import com.renvivel.ycf.funcam.SharePanel;

import io.reactivex.functions.Consumer;

class WeChatMomentSuccessConsumer implements Consumer<SharePanel.ShareData> {

    final WeChatMomentCallback callback;

    WeChatMomentSuccessConsumer(WeChatMomentCallback callback) {
        this.callback = callback;
    }


    @Override
    public void accept(SharePanel.ShareData shareData) {
        callback.activity.sharePanel.shareToWeChatMoment(shareData);
    }
}
