/*
 * Handles a failed prepareShareData for the chat share by showing the share upload error dialog
 * over the callback's activity.
 */
package com.renvivel.ycf.activity;

import com.renvivel.ycf.utility.DialogUtils2;

import io.reactivex.functions.Consumer;

class WeChatErrorConsumer implements Consumer<Throwable> {

    final WeChatCallback callback;

    WeChatErrorConsumer(WeChatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Throwable throwable) {
        DialogUtils2.showShareUploadError(this.callback.activity);
    }
}
