package com.renvivel.ycf.kernelctrl.viewengine;

/** Receives the edit buffer that was asked of the view engine. */
public interface EditBufferCallback {
    /** The buffer is ready; the receiver releases it. */
    void onComplete(EditBufferResult result, Object callbackArg);

    void onCancel(ViewEngine.TaskCancelType cancelType, String message, Object callbackArg);

    void onError(String message, Object callbackArg);
}
