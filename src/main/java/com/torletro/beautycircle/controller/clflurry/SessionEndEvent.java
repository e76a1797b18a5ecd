/*
 * Reports a BC_SessionEnd event whose only parameter is the current time, formatted by
 * java.sql.Timestamp.toString in the default time zone.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class SessionEndEvent extends AnalyticsEvent {
    public SessionEndEvent() {
        // Define BC_SessionEnd
        super("BC_SessionEnd");

        Map<String, String> params = new HashMap<>();
        long now = System.currentTimeMillis();
        params.put("timestamp", new Timestamp(now).toString());
        setParams(params);

        addCommonParamsAndReport();
    }
}
