package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * A post shown on the post page (operation "show", its kind "video" or "picture", how long it was
 * shown in ms; 0 leaves stay_time out), reported on construction. The app that sent the user to
 * the post (logYmkSource) is static and goes with every later event.
 */
public class PostShowEvent extends AnalyticsEvent {

    public static final String EVENT_TAG = "BC_Post_Show";
    public static final String VERSION = "1";

    private static String ymkSource = null;

    public PostShowEvent(String pageName, String operation, String postType, Long postId, long stayTime) {
        super(EVENT_TAG);
        Map<String, String> params = new HashMap<>();
        params.put("page_name", pageName);
        params.put("operation", operation);
        params.put("post_type", postType);
        if (postId != null) {
            params.put("post_id", Long.toString(postId));
        }
        if (stayTime > 0) {
            params.put("stay_time", Long.toString(stayTime));
        }
        if (ymkSource != null) {
            params.put("ymk_source", ymkSource);
        }
        params.put("ver", VERSION);
        setParams(params);
        addCommonParamsAndReport();
    }

    public static void logYmkSource(String source) {
        ymkSource = source;
    }
}
