/*
 * Receives the app part of the init answer and passes it, together with the locale given at
 * construction, to NetworkManager.initBcMessage; if the answer fails, it only logs a warning.
 */
package com.torletro.beautycircle.model.network;

import com.pf.common.utility.Log;
import com.renvivel.ycf.kernelctrl.networkmanager.task.InitResponse;

/** Starts messaging once the app answer (country code) is there. */
class AppResultCallback implements NetworkApp.AppResultListener {
    private final String locale;

    AppResultCallback(String locale) {
        this.locale = locale;
    }

    @Override
    public void onResult(InitResponse.AppResult appResult) {
        NetworkManager.initBcMessage(locale, appResult);
    }

    @Override
    public void onError(Throwable error) {
        // Only logs; nothing here retries, so messaging is not started by this callback.
        Log.w("NetworkManager", "no app result, messaging not started", error);
    }
}
