/*
 * Reports a "BC_PageView_Editorial" event with the operation and version "1". A post count is
 * added when it is given.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class PageViewEditorial extends AnalyticsEvent {
    public PageViewEditorial(String operation, long numberPost) {
        super("BC_PageView_Editorial");
        Map<String, String> params = new HashMap<>();
        params.put("operation",operation);
        // A count of zero or less leaves number_post out entirely.
        if (numberPost>0)
            params.put("number_post", Long.toString(numberPost));
        params.put("ver","1");
        setParams(params);
        addCommonParamsAndReport();
    }
}
