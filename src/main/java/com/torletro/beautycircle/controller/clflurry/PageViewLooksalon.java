/*
 * Reports "BC_Pageview_Looksalon" events through three constructors that share the event name and
 * version "5" but send different keys. The full form maps the page type to a subpage and adds
 * optional counts, a brand and a flag. The Uri form records a banner link. The short form sends
 * only the operation and the registration source, which is read from RegisterEvent's static state
 * when the event is built.
 */
package com.torletro.beautycircle.controller.clflurry;

import android.net.Uri;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class PageViewLooksalon extends AnalyticsEvent {
    public PageViewLooksalon(String operation, String page_type, long number_post, boolean mkd, long brandId) {
        super("BC_Pageview_Looksalon");
        Map<String, String> params = new HashMap<>();
        params.put("operation",operation);
        // page_type must be non-null here. "YCN" maps to subpage "nail", and any other value,
        // including an empty string, maps to "makeup".
        if (page_type.equals("YCN"))
            params.put("subpage","nail");
        else
            params.put("subpage","makeup");
        // The post count and brand id are each sent only when positive, and mkd only when true, so
        // a zero or negative id is omitted.
        if(number_post>0)
            params.put("number_post", Long.toString(number_post));
        if (brandId > 0)
            params.put("brand_id", Long.toString(brandId));
        if (mkd)
            params.put("mkd","1");
        // Read at construction time, so the event carries whatever source RegisterEvent holds at
        // that moment.
        params.put("source",RegisterEvent.getSource());
        params.put("ver","5");
        setParams(params);
        addCommonParamsAndReport();
    }

    /**
     * Sends the banner's Uri as text instead of subpage or source keys; uri must be non-null.
     */
    public PageViewLooksalon(String operation, Uri uri) {
        super("BC_Pageview_Looksalon");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("banner_link", uri.toString());
        params.put("ver","5");
        setParams(params);
        addCommonParamsAndReport();
    }


    /**
     * Minimal form carrying only the source, the operation and the version.
     */
    public PageViewLooksalon(String operation) {
        super("BC_Pageview_Looksalon");
        Map<String, String> params = new HashMap<>();
        params.put("source",RegisterEvent.getSource());
        params.put("operation",operation);
        params.put("ver","5");
        setParams(params);
        addCommonParamsAndReport();
    }
}
