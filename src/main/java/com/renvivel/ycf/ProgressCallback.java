/*
 * Receives an operation's result, error, cancellation or progress updates, each with its own type.
 */
package com.renvivel.ycf;

public interface ProgressCallback<T_Result, T_Error, T_Cancel, T_Progress> {
    void onResult(T_Result result);
    void onError(T_Error error);
    void onProgress(T_Progress progress);
    void onCancel(T_Cancel cancel);
}
