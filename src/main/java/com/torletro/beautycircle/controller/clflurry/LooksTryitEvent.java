/*
 * Records a BC_Looks_Tryit event from a constructor that mixes required, optional and defaulted
 * fields. The version is a public static string: when it is empty, "8" is sent, otherwise its
 * value is used. Whatever last assigned it therefore affects every later event.
 */
package com.torletro.beautycircle.controller.clflurry;

import android.text.TextUtils;

import app.analytics.AnalyticsEvent;

import com.pf.common.utility.StringUtils2;

import java.util.HashMap;
import java.util.Map;

public class LooksTryitEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Looks_Tryit";
    public static String version = "";

    public LooksTryitEvent(String operation, String pagetype, String lookType, String waterfall, Long postid, Long contestID, boolean isShopLook, String entranceOfPost, Integer postIndex) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("operation", operation);
        params.put("page_type", pagetype);
        // pagetype must be non-null, since equals is called on it. waterfall is added only for
        // page type "waterfall" with non-empty text.
        if(pagetype.equals("waterfall") && !TextUtils.isEmpty(waterfall))
            params.put("waterfall", waterfall);
        if(lookType != null)
            params.put("look_type", lookType);
        if(postid != null)
            params.put("postID", Long.toString(postid));
        // A missing contest id is sent as "unknown" instead of being left out.
        if(contestID != null)
            params.put("contestID", Long.toString(contestID));
        else
            params.put("contestID", "unknown");
        if (postIndex != null)
            params.put("post_index", Integer.toString(postIndex));
        params.put("entrance_of_post", entranceOfPost);
        // __VER__
        if (!StringUtils2.isEmpty(version))
            params.put("ver", version);
        else
            params.put("ver", "8");

        // For shop looks, the map first goes through PostEvent.putShopLookSource. Both branches
        // then hand it to setParams.
        if (isShopLook) {
            PostEvent.putShopLookSource(params);
            setParams(params);
        }
        else
            setParams(params);

        addCommonParamsAndReport();
    }
}
