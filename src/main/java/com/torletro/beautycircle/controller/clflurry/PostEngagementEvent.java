/*
 * Records a BC_Post_Engagement event carrying a post's view, like, comment, circle-it and share
 * counts, plus page type and trending group. A static source landing page is added to every event.
 * It is set through setSourceLandingPage and is null until then.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class PostEngagementEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Post_Engagement";

    // __VER__
    public static final String VERSION = "3";
    // __SOURCE_TAG__
    private static String sourceLandingPage = null;

    /**
     * post_view is included only when pageType equals "postview". Because the literal comes first
     * in the comparison, a null pageType just skips it.
     */
    public PostEngagementEvent(int postView, int like, int comment, int circleIt, int share, Long postId, String pageType, String trendingGroup) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__

        if ("postview".equals(pageType)) {
            params.put("post_view", Integer.toString(postView));
        }

        params.put("like", Integer.toString(like));
        params.put("comment", Integer.toString(comment));
        params.put("circle_it", Integer.toString(circleIt));
        params.put("share", Integer.toString(share));
        // post_id is left out entirely when postId is null.
        if (postId != null) {
            params.put("post_id", Long.toString(postId));
        }
        params.put("page_type", pageType);
        params.put("trending_group", trendingGroup);
        // HashMap keeps a null source landing page as a null value rather than dropping the key.
        params.put("source_landing_page", sourceLandingPage);

        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }

    public static void setSourceLandingPage(String sourceLandingPage) {
        PostEngagementEvent.sourceLandingPage = sourceLandingPage;
    }
}
