/*
 * Records a BC_Register_Signup_Usage event for a button name, with sources and an optional live id
 * read from RegisterEvent's static state. The map then goes to setParams, and
 * addCommonParamsAndReport is called.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class RegisterSignupUsageEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Register_Signup_Usage";

    // __VER__
    public static final String VERSION = "20";

    public RegisterSignupUsageEvent(String button_name) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();

        params.put("button_name", button_name);
        // A null sources value is stored as a null map value rather than omitted, unlike the live
        // id.
        params.put("sources", RegisterEvent.getSources());
        if (RegisterEvent.getLiveId() != null)
            params.put("live_id", RegisterEvent.getLiveId().toString());

        // __VER__
        params.put("ver",VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }
}
