/*
 * Shows the share upload error dialog over the callback's activity when preparing the moment share
 * data fails.
 */
package com.renvivel.ycf.activity;

import com.renvivel.ycf.utility.DialogUtils2;

import io.reactivex.functions.Consumer;

class WeChatMomentErrorConsumer implements Consumer<Throwable> {

    final WeChatMomentCallback callback;

    WeChatMomentErrorConsumer(WeChatMomentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Throwable throwable) {
        DialogUtils2.showShareUploadError(this.callback.activity);
    }
}
