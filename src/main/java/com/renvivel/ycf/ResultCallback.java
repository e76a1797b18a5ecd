/*
 * Receives an operation's result, error or cancellation, each typed separately.
 */
package com.renvivel.ycf;

public interface ResultCallback<T_Result, T_Error, T_Cancel> {
    void onResult(T_Result result);
    void onError(T_Error error);
    void onCancel(T_Cancel cancel);
}
