package com.renvivel.utility;

import com.renvivel.ycf.flurry.BaseEvent;
import com.renvivel.ycf.flurry.FlurryAgentHelper;

import java.util.Map;

/**
 * Sends a named event with its parameters to the analytics service (through FlurryAgentHelper,
 * which drops it while analytics is off).
 */
public final class EventLogger {
    private EventLogger() {
    }

    public static void logEvent(String name, Map<String, String> params) {
        final BaseEvent event = new BaseEvent(name);
        event.setParams(params);
        FlurryAgentHelper.logEvent(event);
    }
}
