/*
 * Reports "BC_PageView_UserProfilePage" events with the page name, the operation and version "3".
 * The longer constructor can also add a user id and a filtered shop-look source type.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class PageViewUserProfile extends AnalyticsEvent {
    public PageViewUserProfile(String pageName, String operation, Long userId, String shop_look_source_type) {
        super("BC_PageView_UserProfilePage");
        Map<String, String> params = new HashMap<>();
        params.put("operation",operation);
        params.put("page_name", pageName);
        // A null userId leaves user_id out, and a present one is sent in decimal text.
        if (userId != null) {
            params.put("user_id", userId.toString());
        }
        // Only the value equal to PostEvent.YMK_LAUNCHER_TILE is forwarded. Any other type, null
        // included, is dropped.
        if (PostEvent.YMK_LAUNCHER_TILE.equals(shop_look_source_type))
            params.put("shop_look_source_type", shop_look_source_type);
        params.put("ver", "3");
        setParams(params);
        addCommonParamsAndReport();
    }

    /**
     * Short form with no user id or shop-look source.
     */
    public PageViewUserProfile(String pageName, String operation) {
        super("BC_PageView_UserProfilePage");
        Map<String, String> params = new HashMap<>();
        params.put("operation",operation);
        params.put("page_name", pageName);
        params.put("ver", "3");
        setParams(params);
        addCommonParamsAndReport();
    }
}
