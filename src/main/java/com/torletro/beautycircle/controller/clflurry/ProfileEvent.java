/*
 * Records BC_Profile events with operation, page type, user id, user type, entrance source and
 * campaign. It also sends a static source shared across events, which getSource and setSource
 * expose.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class ProfileEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Profile";

    // __VER__
    public static final String VERSION = "4";
    // __SOURCE_TAG__
    private static String source = null;

    public ProfileEvent(String operation, String pagetype, String userid, String userType, String sourceOfEntrance, String campaignOfEntrance) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("operation", operation);
        params.put("pagetype", pagetype);
        params.put("userid", userid);
        params.put("user_type", userType);
        // A null source is replaced by "others" through setSource, so the default persists for
        // later events. getSource then returns "others" until another setSource call.
        if(source == null)
            setSource("others");
        params.put("source", source);
        params.put("source_of_entrance", sourceOfEntrance);
        params.put("campaign_of_entrance", campaignOfEntrance);

        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }

    public static String getSource() {
        return source;
    }

    public static void setSource(String source) {
        ProfileEvent.source = source;
    }
}
