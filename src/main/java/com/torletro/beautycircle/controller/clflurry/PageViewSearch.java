/*
 * Reports a "BC_PageView_Search" event with only the operation and version "1". The report call
 * runs inside the constructor.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class PageViewSearch extends AnalyticsEvent {
    public PageViewSearch(String operation) {
        super("BC_PageView_Search");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("ver","1");
        setParams(params);
        addCommonParamsAndReport();
    }
}
