/*
 * Routes session start and end, page views and events to the Flurry agent from one place.
 * startSession and endSession always call the agent, but isDisabled returns true, so logPageView,
 * logEvent and logEventName return before any agent call or log line.
 */
package com.renvivel.ycf.flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.common.base.Joiner;
import com.pf.common.utility.Log;

import java.util.Arrays;

public final class FlurryAgentHelper {

    /**
     * Every logging method checks this first, so returning false would let page views and events
     * reach the agent.
     */
    private static boolean isDisabled() {
        return true;
    }

    public static void startSession(Context context) {
        FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
    }

    public static void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void logPageView() {
        if (isDisabled()) {
            return;
        }
        FlurryAgent.onPageView();
    }

    public static void logEvent(BaseEvent e) {
        if (isDisabled()) {
            return;
        }
        Log.v("FlurryAgentHelper", "logEvent name=" + e.getEventName());
        // An event built with a null name is dropped, while a null parameter map still sends the
        // name alone after a warning.
        if (e.getEventName() != null) {
            if (e.getParams() == null) {
                Log.w("FlurryAgentHelper", Joiner.on("").useForNull("null").join(Arrays.asList("FlurryAgentHelper", "Parameters is null")));
                FlurryAgent.logEvent(e.getEventName());
            } else {
                FlurryAgent.logEvent(e.getEventName(), e.getParams());
            }
        }
    }

    public static void logEventName(BaseEvent.EventName eventName) {
        if (isDisabled()) {
            return;
        }
        Log.v("FlurryAgentHelper", "logEvent name=" + eventName);
        FlurryAgent.logEvent(eventName.toString());
    }
}
