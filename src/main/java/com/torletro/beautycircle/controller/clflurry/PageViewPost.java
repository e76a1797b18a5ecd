/*
 * Reports a "BC_PageView_Post" event for one post with its source type and how long it was viewed.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class PageViewPost extends AnalyticsEvent {

    public PageViewPost(String postId, String sourceType, Long start, Long end) {
        super("BC_PageView_Post");

        // A zero start time, a null post id or the placeholder id "-1" returns before any params
        // are built, so the constructor reports nothing in those cases.
        if (start == 0 || postId == null || postId.equals("-1"))
            return;

        Map<String, String> params = new HashMap<>();
        params.put("post_id", postId);
        params.put("source_type", sourceType);

        // Example: start 1000 and end 4500 give a duration of 3500. A zero or negative difference
        // leaves the duration key out.
        long duration = end - start;
        if (duration > 0) {
            params.put("duration", String.valueOf(duration));
        }
        params.put("ver", "1");
        setParams(params);
        addCommonParamsAndReport();
    }
}
