/*
 * Reports a "BC_Clicks_Discover_featured_btn" event with the operation, the discover tab and a
 * fixed schema version "6". Building the object is what triggers the report.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class ClickDiscoverFeaturedBtn extends AnalyticsEvent {
    public ClickDiscoverFeaturedBtn(String operation, String discoverTab) {
        super("BC_Clicks_Discover_featured_btn");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("discover_tab", discoverTab);
        params.put("ver", "6");
        setParams(params);
        addCommonParamsAndReport();
    }
}
