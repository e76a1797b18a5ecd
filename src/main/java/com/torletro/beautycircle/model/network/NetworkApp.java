package com.torletro.beautycircle.model.network;

import android.content.Context;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.kernelctrl.networkmanager.task.InitResponse;

/**
 * The app part of the app server's init answer (country code, version), which the app's own
 * start (ycf NetworkManager's init task) loads and keeps in BaseActivity.appResult.
 */
public final class NetworkApp {

    private NetworkApp() {
    }

    /** Hears the app answer once it is there. */
    public interface AppResultListener {
        void onResult(InitResponse.AppResult appResult);

        void onError(Throwable error);
    }

    /** The loaded answer, or null before the app's init has answered. */
    public static InitResponse.AppResult getCachedAppResult() {
        return BaseActivity.appResult;
    }

    /** Waits for the app's init answer and hands on its app part. */
    public static void queryAppResult(Context context, final AppResultListener listener) {
        Futures.addCallback(com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager.getInstance().getInitFuture(),
                new FutureCallback<InitResponse>() {
                    @Override
                    public void onSuccess(InitResponse response) {
                        InitResponse.AppResult appResult = BaseActivity.appResult;
                        if (appResult != null) {
                            listener.onResult(appResult);
                        } else {
                            listener.onError(new IllegalStateException("no app result in the init answer"));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        listener.onError(t);
                    }
                }, MoreExecutors.directExecutor());
    }
}
