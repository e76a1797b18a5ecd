/*
 * Records an impression for each registered view once it has stayed visible enough for long
 * enough. addView hands views to VisibilityTracker with their minimum visible percentage. Its
 * listener stamps a view with a start time when it becomes visible and drops the stamp when it
 * becomes invisible, so visible time starts over. A main-thread Handler runs ImpressionChecker
 * every 250 ms while any view is stamped; each view whose minimum time has passed gets
 * recordImpression and is fully unregistered.
 */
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

public class ImpressionTracker {

    /**
     * The public constructor uses WeakHashMaps, so registration does not keep a view from being
     * collected; viewImpressions holds every registered view, and trackedViews only those
     * currently visible, with their start time.
     */
    private final Map<View, ImpressionInterface> viewImpressions;
    private final Map<View, TimestampWrapper<ImpressionInterface>> trackedViews;
    private final VisibilityTracker visibilityTracker;
    private final Handler handler;
    private VisibilityTracker.VisibilityTrackerListener visibilityListener;
    private final VisibilityTracker.VisibilityChecker viewabilityTimer;
    private final ImpressionChecker pollTask;

    public ImpressionTracker(final Context context) {
        this(new WeakHashMap<View, ImpressionInterface>(),
                new WeakHashMap<View, TimestampWrapper<ImpressionInterface>>(),
                new VisibilityTracker.VisibilityChecker(), new VisibilityTracker(context), new Handler(Looper.getMainLooper()));
    }

    @VisibleForTesting
    ImpressionTracker(final Map<View, ImpressionInterface> viewImpressions,
                      final Map<View, TimestampWrapper<ImpressionInterface>> trackedViews,
                      final VisibilityTracker.VisibilityChecker viewabilityTimer,
                      final VisibilityTracker visibilityTracker,
                      final Handler handler) {
        this.viewImpressions = viewImpressions;
        this.trackedViews = trackedViews;
        this.viewabilityTimer = viewabilityTimer;
        this.visibilityTracker = visibilityTracker;

        visibilityListener = new VisibilityTracker.VisibilityTrackerListener() {
            @Override
            public void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews) {
                for (View view : visibleViews) {
                    final ImpressionInterface impressionInterface = ImpressionTracker.this.viewImpressions.get(view);
                    // A visible view with no interface bound is unregistered everywhere.
                    if (impressionInterface == null) {
                        removeView(view);
                        continue;
                    }
                    final TimestampWrapper<ImpressionInterface> trackingInfo = trackedViews.get(view);
                    // An existing stamp is kept only while the same interface is bound, so
                    // repeated visible reports do not reset the timer, but rebinding a view starts
                    // it over.
                    if (trackingInfo == null || !impressionInterface.equals(trackingInfo.mInstance)) {
                        trackedViews.put(view, new TimestampWrapper<ImpressionInterface>(impressionInterface));
                    }
                }
                for (View view : invisibleViews) {
                    trackedViews.remove(view);
                }

                scheduleImpressionCheck();
            }
        };

        visibilityTracker.setVisibilityTrackerListener(visibilityListener);

        this.handler = handler;

        pollTask = new ImpressionChecker();
    }

    public void addView(final View view, final ImpressionInterface impressionInterface) {
        // Re-adding the same pair does nothing and keeps the running timer; another interface
        // replaces the old registration, and one already recorded leaves the view untracked.
        if (viewImpressions.get(view) == impressionInterface) {
            return;
        }

        removeView(view);

        if (impressionInterface.isImpressionRecorded()) {
            return;
        }

        viewImpressions.put(view, impressionInterface);

        visibilityTracker.addView(view, impressionInterface.getImpressionMinPercentageViewed());
    }

    public void removeView(final View view) {
        viewImpressions.remove(view);
        untrackView(view);
        visibilityTracker.removeView(view);
    }

    public void clear() {
        viewImpressions.clear();
        trackedViews.clear();
        visibilityTracker.clear();
        // Posted runnables carry message code 0, so this cancels a pending poll.
        handler.removeMessages(0);
    }

    public void destroy() {
        clear();
        visibilityTracker.destroy();
        visibilityListener = null;
    }

    @VisibleForTesting
    void scheduleImpressionCheck() {
        // hasMessages(0) detects a poll already pending, so frequent visibility updates never
        // queue more than one.
        if (!handler.hasMessages(0)) {
            handler.postDelayed(pollTask, 250L); // Poll at 4Hz
        }
    }

    private void untrackView(final View view) {
        trackedViews.remove(view);
    }

    @VisibleForTesting
    class ImpressionChecker implements Runnable {
        /**
         * Views are collected and removed after the loop because removeView edits trackedViews,
         * which the loop iterates.
         */
        private final ArrayList<View> viewsToRemove = new ArrayList<View>();

        @Override
        public void run() {
            for (Map.Entry<View, TimestampWrapper<ImpressionInterface>> entry : trackedViews.entrySet()) {
                final View view = entry.getKey();
                final TimestampWrapper<ImpressionInterface> impressionInterfaceTrackingInfo = entry.getValue();
                if (viewabilityTimer.hasRequiredTimeElapsed(impressionInterfaceTrackingInfo.mCreatedTimestamp, impressionInterfaceTrackingInfo.mInstance.getImpressionMinTimeViewed())) {
                    impressionInterfaceTrackingInfo.mInstance.recordImpression(view);
                    impressionInterfaceTrackingInfo.mInstance.setImpressionRecorded();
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
