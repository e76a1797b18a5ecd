package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * An action on a post of a circle (its view time, a comment, a circle-it), reported on
 * construction. The two counters are sent as given (callers send 0 where they have none).
 */
public class PostCircleEvent extends AnalyticsEvent {

    public static final String EVENT_TAG = "BC_Post_Circle";
    public static final String VERSION = "1";

    public PostCircleEvent(String circleId, long stayTime, String operation, boolean slide, long firstCount, long secondCount) {
        super(EVENT_TAG);
        Map<String, String> params = new HashMap<>();
        params.put("circle_id", circleId);
        params.put("stay_time", Long.toString(stayTime));
        params.put("operation", operation);
        params.put("slide", slide ? "yes" : "no");
        params.put("count_1", Long.toString(firstCount));
        params.put("count_2", Long.toString(secondCount));
        params.put("ver", VERSION);
        setParams(params);
        addCommonParamsAndReport();
    }
}
