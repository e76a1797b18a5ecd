/*
 * Same flow as the chat share but for the moment target. It shows a busy indicator, prepares the
 * share data, closes the indicator in doFinally, and then routes the result to the moment success
 * or error consumer.
 */
package com.renvivel.ycf.activity;

import com.renvivel.ycf.funcam.SharePanel;
import com.renvivel.ycf.indicator.LoadingIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.internal.observers.ConsumerSingleObserver;

class WeChatMomentCallback extends FunPlayActivity.VideoSaveCallback {

    final FunPlayActivity activity;

    WeChatMomentCallback(FunPlayActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(SharePanel.ShareData shareObject) {

        final LoadingIndicator loadingIndicator = this.activity.showBusyIndicator();
        SharePanel.prepareShareData(shareObject)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        loadingIndicator.close();
                    }
                }).subscribe(new ConsumerSingleObserver<>(new WeChatMomentSuccessConsumer(this), new WeChatMomentErrorConsumer(this)));
    }
}
