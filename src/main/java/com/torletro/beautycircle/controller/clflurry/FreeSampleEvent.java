/*
 * Constructing the object records a BC_Event_Freesample event. Source, operation, event id, an
 * optional stay time and the version fill a map that goes to setParams, and then
 * addCommonParamsAndReport is called.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class FreeSampleEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Event_Freesample";
    // __VER__
    public static final String VERSION = "4";

    public FreeSampleEvent(String source, Long event_id, String operation, long staytime) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("source", source);
        params.put("operation", operation);
        // event_id must be non-null, because its toString is called here.
        params.put("event_id", event_id.toString());

        // A stay time of zero or below leaves the key out: 0 omits it, while 1200 sends "1200".
        if (staytime > 0)
            params.put("staytime", Long.toString(staytime));

        // __VER__
        params.put("ver",VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }
}
