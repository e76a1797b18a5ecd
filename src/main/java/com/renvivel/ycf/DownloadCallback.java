package com.renvivel.ycf;

/**
 * Outcome and progress of one download. Exactly one of onSuccess, onFailure and onCancel ends a
 * download; onProgress may come any number of times before that. Calls may come on any thread.
 */
public interface DownloadCallback<T_Success, T_Failure, T_Progress, T_Cancel> {
    void onSuccess(T_Success result);

    void onFailure(T_Failure error);

    void onProgress(T_Progress progress);

    void onCancel(T_Cancel cancel);
}
