package com.renvivel.ycf.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the face view every 100 ms while started. A face seen in requiredHits checks in a row
 * is confirmed: the view marks it and the detect listener hears onDetected(); a confirmed face
 * that goes is reported with onLost().
 */
final class DefaultFaceDetector implements FaceDetectionHelper {
    private static final long CHECK_INTERVAL_MS = 100L;
    private final FaceDetectionView view;
    private final int requiredHits;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean active;
    private int hits;
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!active) {
                return;
            }
            if (view.hasDetectedFace()) {
                hits++;
                if (hits >= requiredHits && !view.faceDetected) {
                    view.faceDetected = true;
                    view.post(view.updateViewTask);
                    if (view.detectListener != null) {
                        view.detectListener.onDetected();
                    }
                }
            } else {
                hits = 0;
                if (view.faceDetected) {
                    view.faceDetected = false;
                    view.post(view.updateViewTask);
                    if (view.detectListener != null) {
                        view.detectListener.onLost();
                    }
                }
            }
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    DefaultFaceDetector(FaceDetectionView view, Context context, int requiredHits) {
        this.view = view;
        this.requiredHits = Math.max(1, requiredHits);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * A listener that came before the resources were loaded is started now.
     */
    @Override
    public void prepare() {
        ready = true;
        if (view.detectPending.compareAndSet(true, false)) {
            start();
        }
    }

    @Override
    public void start() {
        handler.removeCallbacks(check);
        active = true;
        hits = 0;
        handler.post(check);
    }

    @Override
    public void stop() {
        active = false;
        hits = 0;
        handler.removeCallbacks(check);
    }
}
