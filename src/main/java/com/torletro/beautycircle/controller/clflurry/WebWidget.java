/*
 * Reports a "BC_webWidget" event with the operation, the post id, the ad url and version "1". All
 * values are put as given, including nulls.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class WebWidget extends AnalyticsEvent {

    public WebWidget(String operation, String postId, String adUrl) {
        super("BC_webWidget");
        Map<String, String> params = new HashMap<>();
        params.put("operation",operation);
        params.put("postID",postId);
        params.put("ad_url",adUrl);
        params.put("ver","1");
        setParams(params);
        addCommonParamsAndReport();
    }
}
