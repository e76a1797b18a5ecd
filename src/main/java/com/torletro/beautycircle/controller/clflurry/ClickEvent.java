/*
 * Reports one BC_Click event per tap: send only constructs the event, and the constructor sets the
 * button and version parameters, adds the common parameters and reports, so the new instance is
 * then dropped.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * A tap on a named button (e.g. "challenge_submission"), reported by send.
 */
public class ClickEvent extends AnalyticsEvent {

    public static final String EVENT_TAG = "BC_Click";
    public static final String VERSION = "1";

    private ClickEvent(String button) {
        super(EVENT_TAG);
        Map<String, String> params = new HashMap<>();
        params.put("button", button);
        params.put("ver", VERSION);
        setParams(params);
        addCommonParamsAndReport();
    }

    public static void send(String button) {
        new ClickEvent(button);
    }
}
