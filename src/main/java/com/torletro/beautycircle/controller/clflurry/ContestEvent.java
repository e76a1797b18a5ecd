/*
 * Reports a "BC_Contest" event for an operation on one contest, with the stay time added when it
 * is known.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class ContestEvent extends AnalyticsEvent {

    public ContestEvent(String operation, String event_id, long staytime) {
        super("BC_Contest");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("event_id", event_id);
        // A staytime of zero or less is treated as not measured, so the key is left out rather
        // than sent as "0".
        if (staytime > 0) {
            params.put("staytime", Long.toString(staytime));
        }
        params.put("ver", "3");
        setParams(params);
        addCommonParamsAndReport();
    }
}
