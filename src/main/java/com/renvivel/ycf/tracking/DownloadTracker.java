package com.renvivel.ycf.tracking;

import com.pf.common.utility.Log;

import java.util.concurrent.TimeUnit;

/**
 * Times one template download, from start() to stop(), and logs how long it took. stop() before
 * start() or a second stop() logs nothing.
 */
public final class DownloadTracker {
    private static final String TAG = "DownloadTracker";

    private final String guid;
    private long startNanos = -1L;

    public DownloadTracker(String guid) {
        this.guid = guid;
    }

    public synchronized void start() {
        startNanos = System.nanoTime();
    }

    public synchronized void stop() {
        if (startNanos < 0) {
            return;
        }
        final long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
        startNanos = -1L;
        Log.d(TAG, "download guid=" + guid + " took " + elapsedMs + " ms");
    }
}
