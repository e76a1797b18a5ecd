package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * An action the user starts on a post of a feed ("like", "comment", "circle", "try_it_popup",
 * "look_salon_popup"), reported as BC_Post_Action when logged.
 */
public class ActionLogger extends AnalyticsEvent {

    public static final String EVENT_TAG = "BC_Post_Action";
    public static final String VERSION = "1";

    private ActionLogger(String action) {
        super(EVENT_TAG);
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("ver", VERSION);
        setParams(params);
        addCommonParamsAndReport();
    }

    public static void logAction(String action) {
        new ActionLogger(action);
    }
}
