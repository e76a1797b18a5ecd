/*
 * Records BC_Register events and holds static registration context that other events read.
 * RegisterJoinUsageEvent and RegisterSignupUsageEvent also read sources and liveId, and
 * FreeSampleListEvent reads source.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class RegisterEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Register";

    // __VER__
    public static final String VERSION = "27";
    // __SOURCE_TAG__
    private static String sources = null;
    private static Long liveId = null;
    private static String source = null;

    public RegisterEvent(String account, String success) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();

        params.put("sources", sources);
        // live_id is sent only when a live id has been set.
        if (liveId != null) {
            params.put("live_id", liveId.toString());
        }
        params.put("account", account);
        params.put("success", success);

        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
        // Clearing liveId after reporting ties a live id to a single BC_Register event. sources is
        // not cleared and carries over to later events.
        liveId = null;
    }

    public static String getSources() {
        return sources;
    }

    public static Long getLiveId() {
        return liveId;
    }

    public static String getSource() {
        return source;
    }

    public static void setSources(String sources) {
        RegisterEvent.sources = sources;
    }

    public static void setLiveId(Long liveId) {
        RegisterEvent.liveId = liveId;
    }

    public static void setSource(String source) {
        RegisterEvent.source = source;
    }
}
