/*
 * Reports a "BC_Comment" event with an operation, the page type, the source and version "1". The
 * report call runs inside the constructor.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class CommentEvent extends AnalyticsEvent {
    public CommentEvent(String operation, String type, String source) {
        super("BC_Comment");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        // The type argument is stored under the page_type key, not under "type".
        params.put("page_type", type);
        params.put("source", source);
        params.put("ver", "1");
        setParams(params);
        addCommonParamsAndReport();
    }
}
