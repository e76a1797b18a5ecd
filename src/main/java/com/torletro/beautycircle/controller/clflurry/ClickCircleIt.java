/*
 * Reports a "BC_Click_Circle_It" event carrying only the given type, and the report call runs
 * during construction.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class ClickCircleIt extends AnalyticsEvent {
    public ClickCircleIt(String type) {
        super("BC_Click_Circle_It");
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        setParams(params);
        addCommonParamsAndReport();
    }
}
