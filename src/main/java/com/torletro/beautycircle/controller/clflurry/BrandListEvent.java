package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * An operation on the post list of a brand page (e.g. "click_item"), reported on construction with
 * the id of the brand whose list it is.
 */
public class BrandListEvent extends AnalyticsEvent {

    public static final String EVENT_TAG = "BC_Brand_List";
    public static final String VERSION = "1";

    public BrandListEvent(String operation, long sourceId) {
        super(EVENT_TAG);
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("source_id", Long.toString(sourceId));
        params.put("ver", VERSION);
        setParams(params);
        addCommonParamsAndReport();
    }
}
