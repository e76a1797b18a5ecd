package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mopub.common.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Records an impression once per ImpressionInterface, after its view stays visible long enough,
 * and then stops tracking that view.
 */
public class ImpressionTracker {

    /**
     * viewImpressions holds every registered view. trackedViews holds only the currently visible
     * ones with their timing entry. Weak keys let dropped views be collected.
     */
    private final Map<View, ImpressionInterface> viewImpressions;
    private final Map<View, k<ImpressionInterface>> trackedViews;
    private final l visibilityTracker;
    private final Handler handler;
    private l.d visibilityListener;
    private final l.b_2 viewabilityTimer;
    private final ImpressionChecker pollTask;

    public ImpressionTracker(final Context context) {
        this(new WeakHashMap<View, ImpressionInterface>(),
                new WeakHashMap<View, k<ImpressionInterface>>(),
                new l.b_2(), new l(context), new Handler(Looper.getMainLooper()));
    }

    @VisibleForTesting
    ImpressionTracker(final Map<View, ImpressionInterface> viewImpressions,
                      final Map<View, k<ImpressionInterface>> trackedViews,
                      final l.b_2 viewabilityTimer,
                      final l visibilityTracker,
                      final Handler handler) {
        this.viewImpressions = viewImpressions;
        this.trackedViews = trackedViews;
        this.viewabilityTimer = viewabilityTimer;
        this.visibilityTracker = visibilityTracker;

        visibilityListener = new l.d() {
            @Override
            public void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews) {
                for (View view : visibleViews) {
                    final ImpressionInterface impressionInterface = ImpressionTracker.this.viewImpressions.get(view);
                    if (impressionInterface == null) {
                        removeView(view);
                        continue;
                    }
                    final k<ImpressionInterface> trackingInfo = trackedViews.get(view);
                    // An entry is replaced only when missing or for a different interface, so
                    // repeated visible callbacks keep the original timing.
                    if (trackingInfo == null || !impressionInterface.equals(trackingInfo.a)) {
                        trackedViews.put(view, new k<ImpressionInterface>(impressionInterface));
                    }
                }
                // Leaving visibility drops the timing entry, so the wait restarts from zero on the
                // next visible callback.
                for (View view : invisibleViews) {
                    trackedViews.remove(view);
                }

                scheduleImpressionCheck();
            }
        };

        visibilityTracker.a(visibilityListener);

        this.handler = handler;

        pollTask = new ImpressionChecker();
    }

    public void addView(final View view, final ImpressionInterface impressionInterface) {
        // Re-adding the same view and interface, compared by reference, is a no-op. Any other call
        // first drops the old registration.
        if (viewImpressions.get(view) == impressionInterface) {
            return;
        }

        removeView(view);

        // An already-recorded interface is not re-registered, although any earlier entry for the
        // view is still removed.
        if (impressionInterface.isImpressionRecorded()) {
            return;
        }

        viewImpressions.put(view, impressionInterface);

        visibilityTracker.a(view, impressionInterface.getImpressionMinPercentageViewed());
    }

    public void removeView(final View view) {
        viewImpressions.remove(view);
        untrackView(view);
        visibilityTracker.a(view);
    }

    public void clear() {
        viewImpressions.clear();
        trackedViews.clear();
        visibilityTracker.a();
        // Posted Runnables carry what == 0, so this cancels a pending ImpressionChecker run.
        handler.removeMessages(0);
    }

    public void destroy() {
        clear();
        visibilityTracker.b();
        visibilityListener = null;
    }

    @VisibleForTesting
    void scheduleImpressionCheck() {
        // At most one check is pending at a time. 250 ms gives four checks per second.
        if (!handler.hasMessages(0)) {
            handler.postDelayed(pollTask, 250L); // Poll at 4Hz
        }
    }

    private void untrackView(final View view) {
        trackedViews.remove(view);
    }

    @VisibleForTesting
    class ImpressionChecker implements Runnable {
        private final ArrayList<View> viewsToRemove = new ArrayList<View>();

        @Override
        public void run() {
            // Views are collected and removed after the loop, because removeView changes
            // trackedViews and would break this iteration.
            for (Map.Entry<View, k<ImpressionInterface>> entry : trackedViews.entrySet()) {
                final View view = entry.getKey();
                final k<ImpressionInterface> impressionInterfaceTrackingInfo = entry.getValue();
                if (viewabilityTimer.a(impressionInterfaceTrackingInfo.b, impressionInterfaceTrackingInfo.a.getImpressionMinTimeViewed())) {
                    impressionInterfaceTrackingInfo.a.recordImpression(view);
                    // Marking the impression makes a later addView with the same interface return
                    // without tracking.
                    impressionInterfaceTrackingInfo.a.setImpressionRecorded();
                    viewsToRemove.add(view);
                }
            }

            for (View view : viewsToRemove) {
                removeView(view);
            }
            viewsToRemove.clear();
            // Check again if there are still views to track.
            if (!trackedViews.isEmpty()) {
                scheduleImpressionCheck();
            }
        }
    }
}
