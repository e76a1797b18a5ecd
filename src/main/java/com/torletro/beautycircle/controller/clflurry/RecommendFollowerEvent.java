/*
 * Records BC_Recommend_Follower events through two constructors that share tag and version. The
 * two-argument form sends operation and source. The four-argument form adds index and recommended
 * type, which arrive as strings and are stored unchanged.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class RecommendFollowerEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Recommend_Follower";
    // __VER__
    public static final String VERSION = "2";

    public RecommendFollowerEvent(String operation, String source) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("operation", operation);
        params.put("source", source);

        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }
    /**
     * This body repeats the shorter constructor's steps instead of delegating to it, so a change
     * to the shared keys must be made in both.
     */
    public RecommendFollowerEvent(String operation, String source, String index, String recommended_type) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("operation", operation);
        params.put("source", source);
        params.put("index", index);
        params.put("recommended_type", recommended_type);

        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }
}
