/*
 * Reports "BC_video_wall" events with the operation, a shared sources label that setSources can
 * replace, and optional live, status, stay and last-post values. The short constructor passes -1
 * for stay and last post, which the full constructor treats as "not set".
 */
package com.torletro.beautycircle.controller.clflurry;

import android.text.TextUtils;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class VideoWall extends AnalyticsEvent {
    /**
     * Shared by all events and defaults to "BC_Trending_Tab" until setSources changes it.
     */
    private static String sources = "BC_Trending_Tab";

    public VideoWall(String operation, String postStatus, long liveId) {
        this(operation, postStatus, liveId, -1, -1);
    }

    public static void setSources(String value) {
        sources = value;
    }

    public VideoWall(String operation, String postStatus, long liveId, long staytime, long lastPost) {
        super("BC_video_wall");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("sources", sources);
        // Only the exact value -1 means absent for the three long fields, so 0 or other negatives
        // are still sent. A null or empty postStatus is skipped.
        if (liveId != -1)
            params.put("live_id", String.valueOf(liveId));
        if (!TextUtils.isEmpty(postStatus))
            params.put("post_status", postStatus);
        if (staytime != -1)
            params.put("staytime", String.valueOf(staytime));
        if (lastPost != -1)
            params.put("last_post", String.valueOf(lastPost));
        params.put("ver", "2");
        setParams(params);
        addCommonParamsAndReport();
    }

}
