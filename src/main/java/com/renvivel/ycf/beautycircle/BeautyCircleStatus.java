/*
 * Lazily created singleton that holds at most one StatusListener and delivers a pending integer
 * status to it. requestStatus either hands an already stored pendingValue to the listener through
 * notifyListener, posted to the main thread, or marks a request as outstanding via requested.
 * notifyListener clears pendingValue after each delivery, and requested is cleared once the
 * listener has run.
 */
package com.renvivel.ycf.beautycircle;

import android.os.Handler;
import android.os.Looper;

public class BeautyCircleStatus {

    private static class SingletonHolder {
        /**
         * The holder class is initialized on the first getInstance call, so the JVM creates the
         * instance exactly once without explicit locking.
         */
        private static BeautyCircleStatus instance = new BeautyCircleStatus();
    }

    public static BeautyCircleStatus getInstance() {
        return SingletonHolder.instance;
    }

    public interface StatusListener {
        void onStatus(int status);
    }

    private Integer pendingValue = null;
    private boolean requested = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private StatusListener listener = null;

    private void notifyListener(boolean postDelay) {
        final StatusListener currentListener = listener;
        if (currentListener == null) {
            return;
        }
        if (postDelay) {
            // The value is captured now because pendingValue is set to null before the posted
            // runnable runs; a null pending value is delivered as 0.
            final int value = pendingValue != null ? pendingValue : 0;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    currentListener.onStatus(value);
                    // Runs on the main thread after the listener, so requested stays true until
                    // the status has actually been delivered.
                    requested = false;
                }
            });
        } else {
            currentListener.onStatus(pendingValue);
            requested = false;
        }
        pendingValue = null;
    }

    public void requestStatus() {
        if (pendingValue != null) {
            notifyListener(true);
            return;
        }
        if (requested) {
            return;
        }
        requested = true;
    }

    public void removeListener(StatusListener l) {
        // Clears only when the same instance is passed, so an old listener removing itself does
        // not drop a newer one.
        if (listener == l) {
            listener = null;
        }
    }

    public void setListener(StatusListener l) {
        if (l == null) {
            throw new NullPointerException("onGetBeautyCircleStatusListener cannot be null.");
        }
        listener = l;
    }

    private BeautyCircleStatus() {

    }

}
