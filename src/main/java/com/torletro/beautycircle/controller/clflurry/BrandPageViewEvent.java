/*
 * Reports a BC_PageView_Brand event with an operation, an optional post count and a fixed version
 * string.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class BrandPageViewEvent extends AnalyticsEvent {

    public BrandPageViewEvent(String operation, long suggestNumberPost) {
        // Define BC_PageView_Brand
        super("BC_PageView_Brand");
        // Set operation
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        // number_post is left out for zero or negative counts, so passing 0 means no count.
        if (suggestNumberPost > 0) {
            params.put("number_post", Long.toString(suggestNumberPost));
        }
        params.put("ver", "1");
        setParams(params);
        addCommonParamsAndReport();
    }
}
