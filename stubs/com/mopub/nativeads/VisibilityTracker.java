/*
 * Stand-in for the MoPub SDK (com.mopub:mopub-sdk-native-static; the tree's own ImpressionTracker duplicates an SDK
 * class, so the SDK is not linked). Ad networks are not rebuilt here: a MoPub request answers "no fill"; the view
 * helpers (visibility, impression timing, rendering of a static native ad) work as the SDK's do.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches views and tells its listener which of them are visible by at least their minimum percentage. A check
 * runs 100 ms after a view tree is about to draw.
 */
class VisibilityTracker {
    private static final int VISIBILITY_CHECK_DELAY_MILLIS = 100;

    interface VisibilityTrackerListener {
        void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews);
    }

    /** Visibility and viewing-time rules. */
    static class VisibilityChecker {
        private final Rect clipRect = new Rect();

        boolean hasRequiredTimeElapsed(long startTimeMillis, int minTimeViewed) {
            return SystemClock.uptimeMillis() - startTimeMillis >= minTimeViewed;
        }

        boolean isVisible(View view, int minPercentageViewed) {
            if (view == null || !view.isShown() || view.getParent() == null) {
                return false;
            }
            if (!view.getGlobalVisibleRect(clipRect)) {
                return false;
            }
            final long visibleArea = (long) clipRect.height() * clipRect.width();
            final long totalArea = (long) view.getHeight() * view.getWidth();
            return totalArea > 0 && 100 * visibleArea >= minPercentageViewed * totalArea;
        }
    }

    private final Map<View, Integer> trackedViews = new WeakHashMap<View, Integer>();
    private final Map<View, ViewTreeObserver> observers = new WeakHashMap<View, ViewTreeObserver>();
    private final VisibilityChecker visibilityChecker = new VisibilityChecker();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VisibilityTrackerListener visibilityTrackerListener;
    private boolean checkScheduled;

    private final ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            scheduleVisibilityCheck();
            return true;
        }
    };

    private final Runnable visibilityCheck = new Runnable() {
        @Override
        public void run() {
            checkScheduled = false;
            final List<View> visibleViews = new ArrayList<View>();
            final List<View> invisibleViews = new ArrayList<View>();
            for (Map.Entry<View, Integer> entry : trackedViews.entrySet()) {
                if (visibilityChecker.isVisible(entry.getKey(), entry.getValue())) {
                    visibleViews.add(entry.getKey());
                } else {
                    invisibleViews.add(entry.getKey());
                }
            }
            if (visibilityTrackerListener != null) {
                visibilityTrackerListener.onVisibilityChanged(visibleViews, invisibleViews);
            }
        }
    };

    /**
     * This stub ignores the context and instead adds its pre-draw listener to each added view's
     * own tree observer. The MoPub SDK's VisibilityTracker uses the context to find the topmost
     * view and watches that view's observer.
     */
    VisibilityTracker(Context context) {
    }

    void setVisibilityTrackerListener(VisibilityTrackerListener listener) {
        this.visibilityTrackerListener = listener;
    }

    void addView(View view, int minPercentageViewed) {
        trackedViews.put(view, minPercentageViewed);
        final ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive() && observers.get(view) != observer) {
            observer.addOnPreDrawListener(onPreDrawListener);
            observers.put(view, observer);
        }
        scheduleVisibilityCheck();
    }

    void removeView(View view) {
        trackedViews.remove(view);
        final ViewTreeObserver observer = observers.remove(view);
        if (observer != null && observer.isAlive()) {
            observer.removeOnPreDrawListener(onPreDrawListener);
        }
    }

    void clear() {
        for (View view : new ArrayList<View>(trackedViews.keySet())) {
            removeView(view);
        }
        handler.removeCallbacks(visibilityCheck);
        checkScheduled = false;
    }

    void destroy() {
        clear();
        visibilityTrackerListener = null;
    }

    private void scheduleVisibilityCheck() {
        if (checkScheduled) {
            return;
        }
        checkScheduled = true;
        handler.postDelayed(visibilityCheck, VISIBILITY_CHECK_DELAY_MILLIS);
    }
}
