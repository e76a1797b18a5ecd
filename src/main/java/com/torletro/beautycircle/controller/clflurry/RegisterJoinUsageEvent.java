/*
 * Records a BC_Register_Join_Usage event for a button name. Sources and live id come from
 * RegisterEvent's static state rather than from arguments.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class RegisterJoinUsageEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Register_Join_Usage";

    // __VER__
    public static final String VERSION = "17";

    public RegisterJoinUsageEvent(String button_name) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();

        params.put("sources", RegisterEvent.getSources());
        // The live id is read without being cleared. Only the RegisterEvent constructor resets it,
        // so several usage events can repeat the same id.
        if (RegisterEvent.getLiveId() != null)
            params.put("live_id", RegisterEvent.getLiveId().toString());

        params.put("button_name", button_name);

        // __VER__
        params.put("ver",VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }
}
