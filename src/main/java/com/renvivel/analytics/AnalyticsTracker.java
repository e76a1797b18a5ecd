package com.renvivel.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * The analytics session of the social feed's activities (Flurry): an activity opens it in onStart
 * with the app's Flurry key, records the page view, and closes it in onStop.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    /** Opens the analytics session of the given activity with the given Flurry key. */
    public static void startSession(Context context, String apiKey) {
        FlurryAgent.onStartSession(context, apiKey);
    }

    /** Records the page view of the session just started. */
    public static void trackSessionStart() {
        FlurryAgent.onPageView();
    }

    /** Closes the analytics session of the given activity. */
    public static void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }
}
