/*
 * Reports a "BC_enable_banner" event with only the operation and version "1". The report runs
 * during construction.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class EnableBanner extends AnalyticsEvent {
    public EnableBanner(String operation) {
        super("BC_enable_banner");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("ver", "1");
        setParams(params);
        addCommonParamsAndReport();
    }
}
