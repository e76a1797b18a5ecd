package com.renvivel.ycf.kernelctrl.viewengine;

/** Receives the answer of a render task of the view engine. */
public interface ViewEngineCallback {
    /** The task rendered its buffer; the receiver releases it. */
    void onComplete(EngineResult result, Object callbackTag);

    void onCancel(ViewEngine.TaskCancelType cancelType, String message, Object callbackTag);

    void onError(String message, Object callbackTag);
}
