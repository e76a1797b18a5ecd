/*
 * After the video is saved, shows a busy indicator while SharePanel.prepareShareData produces the
 * data to send, with results observed on the main thread. Success goes to WeChatSuccessConsumer
 * and failure to WeChatErrorConsumer.
 */
package com.renvivel.ycf.activity;

import com.renvivel.ycf.funcam.SharePanel;
import com.renvivel.ycf.indicator.LoadingIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.internal.observers.ConsumerSingleObserver;

class WeChatCallback extends FunPlayActivity.VideoSaveCallback {

    final FunPlayActivity activity;

    WeChatCallback(FunPlayActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(SharePanel.ShareData shareObject) {
        final LoadingIndicator loadingIndicator = this.activity.showBusyIndicator();
        SharePanel.prepareShareData(shareObject)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        loadingIndicator.close();
                    }
                })
                .subscribe(new ConsumerSingleObserver<>(new WeChatSuccessConsumer(this), new WeChatErrorConsumer(this)));
    }
}
