/*
 * Reports BC_B_Home events in two forms: a scroll form that records one shown post, and a general
 * form whose keys depend on the operation. The shorter general constructors chain to the longest
 * one and fill defaults (staytime 0, firstPostId -1, and null hasAd, viaSourceType and postId).
 * The longest constructor treats those defaults as absent and omits their keys.
 */
package com.torletro.beautycircle.controller.clflurry;

import com.pf.common.utility.ConnectivityUtil;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HomePageEvent extends AnalyticsEvent {

    public HomePageEvent(String pageType, String feedId, String viaSourceType) {
        // Define BC_B_Home
        super("BC_B_Home");
        // Set operation
        Map<String, String> params = new HashMap<>();
        params.put("operation", "show_of_scroll");
        params.put("page_type", pageType);
        params.put("post_id", feedId);
        // via_source_type is left out when null.
        if (viaSourceType != null) {
            params.put("via_source_type", viaSourceType);
        }

        // Set version
        params.put("ver", "12");

        setParams(params);
        addCommonParamsAndReport();
    }

    public HomePageEvent(String operation, String pageType, String buttonType, boolean fromClick, long numberPost) {
        // The defaults 0L and -1 fail the staytime > 0 and firstPostId >= 0 checks, so those keys
        // are omitted.
        this(operation, pageType, buttonType, fromClick, numberPost, 0L, -1, null);
    }

    public HomePageEvent(String operation, String pageType, String buttonType, boolean fromClick, long numberPost, long staytime, int firstPostId, Boolean hasAd) {
        this(operation, pageType, buttonType, fromClick, numberPost, staytime, firstPostId, hasAd, null);
    }

    public HomePageEvent(String operation, String pageType, String buttonType, boolean fromClick, long numberPost, long staytime, int firstPostId, Boolean hasAd, String viaSourceType) {
        this(operation, pageType, buttonType, fromClick, numberPost, staytime, firstPostId, hasAd, viaSourceType,null);
    }

    public HomePageEvent(String operation, String pageType, String buttonType, boolean fromClick, long numberPost, long staytime, int firstPostId, Boolean hasAd, String viaSourceType, String postId) {
        // Define BC_B_Home
        super("BC_B_Home");
        // Set operation
        Map<String, String> params = new HashMap<>();
        // Example: show with fromClick true gives from_click, search_btn and network but never
        // number_post; click with numberPost 5 gives button_type and number_post 5.
        params.put("operation", operation);

        // Set page_type
        params.put("page_type", pageType);

        // Set button_type
        if ("click".equals(operation)) {
            params.put("button_type", buttonType);
        }

        if ("show".equals(operation)) {
            // Only "show" need "from_click".
            params.put("from_click", Boolean.toString(fromClick).toLowerCase(Locale.US));
        } else {
            if (numberPost > 0) {
                // "show": number_post not matter.
                params.put("number_post", Long.toString(numberPost));
            }
        }

        if ("show".equals(operation)) {
            // search_btn is 1 only when buttonType is exactly search_btn.
            params.put("search_btn", "search_btn".equals(buttonType) ? "1" : "0");
        }

        if (staytime > 0) {
            params.put("staytime", Long.toString(staytime));
        }

        // 0 is a valid index, so only negative values count as absent.
        if (firstPostId >= 0) {
            params.put("1st_visibleindex", Integer.toString(firstPostId));
        }

        if ("show".equals(operation)) {
            // Connectivity is sampled when the event object is constructed.
            params.put("network", ConnectivityUtil.isConnected() ? "1" : "0");
        }

        // Three states: null omits has_ad, true gives 1 and false gives 0.
        if (hasAd != null) {
            params.put("has_ad", Boolean.TRUE.equals(hasAd) ? "1" : "0");
        }

        if (viaSourceType != null) {
            params.put("via_source_type", viaSourceType);
        }

        if(postId != null){
            params.put("post_id", postId);
        }

        // Set version
        params.put("ver", "12");

        setParams(params);
        addCommonParamsAndReport();
    }
}
