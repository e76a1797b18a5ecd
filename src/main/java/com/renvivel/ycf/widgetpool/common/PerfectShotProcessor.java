package com.renvivel.ycf.widgetpool.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Prepares a shot for PerfectShotImageViewer off the main thread: the bitmap is copied into a
 * mutable one and the viewer draws its eye outlines onto the copy (drawPerfectShot, which posts
 * the result to the view). The callbacks hear the outcome on the main thread.
 */
final class PerfectShotProcessor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PerfectShotImageViewer viewer;
    private final List<ProcessCallback> callbacks = new ArrayList<>();
    private boolean done;
    private Bitmap result;
    private Exception error;

    PerfectShotProcessor(PerfectShotImageViewer viewer) {
        this.viewer = viewer;
    }

    PerfectShotProcessor execute(final Bitmap bitmap) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap copy = null;
                Exception failure = null;
                try {
                    copy = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (copy == null) {
                        throw new IllegalStateException("bitmap copy failed");
                    }
                    viewer.drawPerfectShot(copy);
                } catch (Exception e) {
                    failure = e;
                }
                finish(copy, failure);
            }
        });
        return this;
    }

    /** A callback added after the end hears the outcome at once (on the main thread). */
    PerfectShotProcessor addCallback(final ProcessCallback callback) {
        synchronized (this) {
            if (!done) {
                callbacks.add(callback);
                return this;
            }
        }
        deliver(callback);
        return this;
    }

    private void finish(Bitmap bitmap, Exception failure) {
        final List<ProcessCallback> pending;
        synchronized (this) {
            done = true;
            result = bitmap;
            error = failure;
            pending = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (ProcessCallback callback : pending) {
            deliver(callback);
        }
    }

    private void deliver(final ProcessCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onProcessed(result);
                }
            }
        });
    }
}
