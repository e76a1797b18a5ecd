/*
 * Records BC_Search_Result events through two constructors. One sends source and a stay time
 * already formatted as a string. The other sends operation, optional search content and source.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class SearchResultEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Search_Result";

    // __VER__
    public static final String VERSION = "3";

    public SearchResultEvent(String source, String staytime) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<>();
        // __PARAM_TAG__
        params.put("source", source);
        params.put("staytime", staytime);

        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }

    public SearchResultEvent(String operation, String content, String source) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<>();
        // __PARAM_TAG__
        params.put("operation", operation);
        // Content is attached only when it is non-null and shorter than 50 characters. A
        // 49-character query is sent, while a 50-character one is dropped and the event still goes
        // out.
        if (content !=null && content.length() < 50) {
            params.put("content", content);
        }
        params.put("source", source);

        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }
}
