/*
 * Reports a "BC_Completed_Circle_It" event carrying only the given type. It is the completion
 * counterpart of the click-circle event.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class CompletedCircleIt extends AnalyticsEvent {
    public CompletedCircleIt(String type) {
        super("BC_Completed_Circle_It");
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        setParams(params);
        addCommonParamsAndReport();
    }

}
