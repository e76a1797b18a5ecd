/*
 * Reports "BC_Write_Post" events through two static helpers rather than public constructors. Each
 * helper creates an instance, fills a fresh map with the operation and version "1", and calls the
 * inherited report method itself.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class WritePost extends AnalyticsEvent {

    /**
     * Private and sets no params, so only the static helpers below can create and report an event.
     */
    private WritePost() {
        super("BC_Write_Post");
    }

    public static void logOperation(String operation) {
        WritePost clWritePost = new WritePost();
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("ver", "1");
        clWritePost.setParams(params);
        clWritePost.addCommonParamsAndReport();
    }

    /**
     * Produces the same params as logOperation("show").
     */
    public static void logShow() {
        WritePost clWritePost = new WritePost();
        Map<String, String> params = new HashMap<>();
        params.put("operation", "show");
        params.put("ver", "1");
        clWritePost.setParams(params);
        clWritePost.addCommonParamsAndReport();
    }
}
