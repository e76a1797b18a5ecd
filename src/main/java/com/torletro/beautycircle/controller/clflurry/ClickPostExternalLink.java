/*
 * Reports a "BC_Click_PostExternalLink" event with the post id, the clicked url, its type and
 * version "3". The values go into the map exactly as given.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class ClickPostExternalLink extends AnalyticsEvent {
    public ClickPostExternalLink(String postId, String url, String type) {
        super("BC_Click_PostExternalLink");
        Map<String, String> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("url", url);
        params.put("type", type);
        params.put("ver","3");
        setParams(params);
        addCommonParamsAndReport();
    }
}
