/*
 * Records a BC_MKD_webpromote event whose only fields are the given operation and the fixed
 * version "1". The map goes to setParams, and then addCommonParamsAndReport runs, all inside the
 * constructor.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class MkdWebpromoteEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_MKD_webpromote";
    // __VER__
    public static final String VERSION = "1";

    public MkdWebpromoteEvent(String operation) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("operation", operation);

        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }
}
