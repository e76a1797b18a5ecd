/*
 * Reports BC_Shop_Look_Page events through three constructors. All three share operation, source,
 * event id, event locale and version, and they differ in extras: none, look status with post id,
 * or stay time. Each adds the static shop-look source type and id set earlier through
 * setShopLookSource. Those values carry over across events until set again, and both are null
 * until the first call.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class ShopLookPageEvent extends AnalyticsEvent {

    /**
     * Static and never cleared here, so a source from an earlier screen stays attached until
     * setShopLookSource is called again.
     */
    private static String sourceType = null;
    private static String sourceId = null;
    /**
     * Adds both keys in place and returns the same map; null values are stored as null.
     */
    private static Map<String,String> addShopLookSource(Map<String,String>params){
        params.put("shop_look_source_type",sourceType);
        params.put("shop_look_source_id",sourceId);
        return params;
    }

    public static void setShopLookSource(String sourceType, String sourceId) {
        ShopLookPageEvent.sourceType = sourceType;
        ShopLookPageEvent.sourceId = sourceId;
    }

    public ShopLookPageEvent(String operation, String source, String eventId, String eventLocale) {
        // Define BC_Shop_Look_Page
        super("BC_Shop_Look_Page");

        // Set operation
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);

        // Set source
        params.put("source", source);
        params.put("event_id", eventId);
        params.put("event_locale", eventLocale);

        // Set version
        params.put("ver", "3");
        addShopLookSource(params);
        setParams(params);

        addCommonParamsAndReport();
    }

    public ShopLookPageEvent(String operation, String source, boolean isTheLookSoldOut, String shopId, String eventId, String eventLocale) {
        // Define BC_Shop_Look_Page
        super("BC_Shop_Look_Page");

        // Set operation
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);

        // Set source
        params.put("source", source);

        // true gives soldout and false gives normal.
        params.put("look_status", isTheLookSoldOut ? "soldout" : "normal");

        // shopId is reported under the post_id key.
        params.put("post_id", shopId);
        params.put("event_id", eventId);
        params.put("event_locale", eventLocale);

        // Set version
        params.put("ver", "3");
        addShopLookSource(params);
        setParams(params);

        addCommonParamsAndReport();
    }

    public ShopLookPageEvent(String operation, String source, long staytime, String eventId, String eventLocale) {
        // Define BC_Shop_Look_Page
        super("BC_Shop_Look_Page");

        // Set operation
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);

        // Set source
        params.put("source", source);
        // Always written, even when 0 or negative, unlike HomePageEvent, which drops non-positive
        // stay times.
        params.put("staytime", Long.toString(staytime));
        params.put("event_id", eventId);
        params.put("event_locale", eventLocale);

        // Set version
        params.put("ver", "3");
        addShopLookSource(params);
        setParams(params);

        addCommonParamsAndReport();
    }

}
