/*
 * Records BC_Event_Freesample_List events through two constructors. Each fills a map with
 * operation, source and version before setParams and addCommonParamsAndReport run. The source is
 * not passed in but read from RegisterEvent's static source. It therefore reflects whatever
 * RegisterEvent.setSource stored last, or null if nothing was set.
 */
package com.torletro.beautycircle.controller.clflurry;

import com.torletro.beautycircle.utility.AccountManager;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class FreeSampleListEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Event_Freesample_List";
    // __VER__
    public static final String VERSION = "1";

    // constructor for show locale
    public FreeSampleListEvent(String operation) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("operation", operation);
        params.put("source", RegisterEvent.getSource());
        // The locale is attached only for the exact operation "show". Calling equals on the
        // literal also tolerates a null operation.
        if ("show".equals(operation))
            params.put("locale", AccountManager.getLocale());
        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }

    // constructor for operation without locale
    public FreeSampleListEvent(String operation, String event_id) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("operation", operation);
        params.put("event_id", event_id);
        params.put("source", RegisterEvent.getSource());
        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }
}
