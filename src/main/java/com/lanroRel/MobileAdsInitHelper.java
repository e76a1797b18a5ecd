/*
 * Queues callbacks under a lock on the list until MobileAds.initialize reports completion, then
 * runs a copy of the queue once and marks the helper complete for the rest of the process. The
 * first addInitCallback starts initialization with the context it was given, and later callers
 * before completion only join the queue. Callers after completion are run at once, on their own
 * thread.
 */
package com.lanroRel;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the Mobile Ads SDK once per process and tells every registered callback when it is ready. A callback
 * added after the start has completed is told at once; each callback is told once and then dropped.
 */
public final class MobileAdsInitHelper {

    public interface InitCallback {
        void onInitComplete();
    }

    /**
     * Also the lock that guards both flags.
     */
    private static final List<InitCallback> pendingCallbacks = new ArrayList<>();
    private static boolean initStarted = false;
    private static boolean initComplete = false;

    private MobileAdsInitHelper() {
    }

    public static void addInitCallback(Context context, InitCallback callback) {
        synchronized (pendingCallbacks) {
            if (!initComplete) {
                pendingCallbacks.add(callback);
                // initStarted keeps a second call made before completion from starting initialize
                // again.
                if (!initStarted) {
                    initStarted = true;
                    MobileAds.initialize(context, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            notifyInitComplete();
                        }
                    });
                }
                return;
            }
        }
        // Runs outside the lock, so the callback may call back into this helper.
        callback.onInitComplete();
    }

    public static void removeInitCallback(InitCallback callback) {
        synchronized (pendingCallbacks) {
            // Removes only the first equal entry, and does nothing once notification has copied
            // the queue.
            pendingCallbacks.remove(callback);
        }
    }

    private static void notifyInitComplete() {
        final List<InitCallback> callbacks;
        synchronized (pendingCallbacks) {
            initComplete = true;
            // The copy lets callbacks run without the lock; one that adds another callback finds
            // initComplete true and runs it directly.
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for (InitCallback callback : callbacks) {
            callback.onInitComplete();
        }
    }
}
