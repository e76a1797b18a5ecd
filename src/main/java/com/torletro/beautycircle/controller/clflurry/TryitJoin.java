/*
 * Reports a "BC_Tryit_Join" event with the operation, a count and version "1". The count is always
 * sent, so zero appears as "0".
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class TryitJoin extends AnalyticsEvent {
    public TryitJoin(String operation, long times) {
        super("BC_Tryit_Join");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("times", Long.toString(times));
        params.put("ver", "1");
        setParams(params);
        addCommonParamsAndReport();
    }
}
