/*
 * Receives the prepared share data on the main thread and hands it to the activity's
 * sharePanel.shareToWeChat.
 */
package com.renvivel.ycf.activity;

import com.renvivel.ycf.funcam.SharePanel;

import io.reactivex.functions.Consumer;

class WeChatSuccessConsumer implements Consumer<SharePanel.ShareData> {

    final WeChatCallback callback;

    WeChatSuccessConsumer(WeChatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(SharePanel.ShareData shareData) {
        this.callback.activity.sharePanel.shareToWeChat(shareData);
    }
}
