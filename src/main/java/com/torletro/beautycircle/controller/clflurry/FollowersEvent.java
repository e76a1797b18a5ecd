/*
 * Builds and sends the BC_Followers event in one constructor call. Both ids and the version go
 * into a string map, and setParams receives that map before addCommonParamsAndReport runs.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class FollowersEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Followers";
    // __VER__
    public static final String VERSION = "1";

    /**
     * A null id throws NullPointerException from toString before setParams is reached.
     */
    public FollowersEvent(Long followerid, Long followingid) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("followerid", followerid.toString());
        params.put("followingid", followingid.toString());

        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }
}
