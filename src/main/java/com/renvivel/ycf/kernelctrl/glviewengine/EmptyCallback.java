/*
 * Success and error notifications from a queued GLViewEngine task are both received and dropped.
 */
package com.renvivel.ycf.kernelctrl.glviewengine;

/**
 * Callback that ignores both results.
 */
final class EmptyCallback implements GLViewEngine.Callback<Void> {
    @Override
    public void onSuccess(Object token, Void obj) {
    }

    @Override
    public void onError(Object token, String errorMsg) {
    }
}
