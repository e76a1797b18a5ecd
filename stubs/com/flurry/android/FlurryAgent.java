/*
 * Stand-in for the Flurry Analytics SDK (com.flurry.android:analytics). The served versions
 * (12.x, 13.x) no longer have onStartSession(Context, String) and onPageView(), which the app
 * calls. Flurry's analytics host is not rebuilt: this stand-in keeps the session state on the
 * device and records nothing remote.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private static int openSessions;

    private FlurryAgent() {
    }

    /** Opens a session of the given context (sessions nest: one per started activity). */
    public static synchronized void onStartSession(Context context, String apiKey) {
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    /** A page view: not sent anywhere. */
    public static void onPageView() {
    }

    /** An event: not sent anywhere. */
    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
