/*
 * Constructing the object records a BC_Hashtag event whose map carries the operation, the hashtag
 * and the version. setParams gets the map before addCommonParamsAndReport is called.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class HashtagEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Hashtag";
    // __VER__
    public static final String VERSION = "1";

    public HashtagEvent(String operation, String hashtag) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("operation", operation);
        // Values are stored unchanged, and a null hashtag is kept as a null map value because
        // HashMap accepts nulls.
        params.put("hashtag", hashtag);

        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }
}
