/*
 * Records a BC_Looksalon_Seasonal event with operation, event id, type name and version, all
 * stored as given. The map is passed to setParams before addCommonParamsAndReport.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class LooksalonSeasonalEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Looksalon_Seasonal";
    // __VER__
    public static final String VERSION = "1";

    public LooksalonSeasonalEvent(String operation, String event_id, String typeName) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("operation", operation);
        params.put("event_id", event_id);
        // Null arguments stay in the map as null values, since nothing is checked here.
        params.put("typeName", typeName);

        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }
}
