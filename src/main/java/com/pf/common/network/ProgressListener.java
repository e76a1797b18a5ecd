package com.pf.common.network;

/** Hears the progress of a download, from 0 to 1, and its pause or cancel. */
public interface ProgressListener {
    void onProgress(double progress);

    default void onPause() {
    }

    default void onCancel() {
    }
}
