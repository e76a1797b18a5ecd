/*
 * Reports "BC_PageView_RootMenu" events in two shapes. A "show" event describes the entry source,
 * whether a user is signed in and an account type. A duration event describes how long an item
 * stayed on screen. The entry source comes from PageViewNotificationSubPage's shared static, so
 * setSource there changes what this class sends.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.UModuleEventManager;

import java.util.HashMap;
import java.util.Map;

public class PageViewRootMenu extends AnalyticsEvent {
    public PageViewRootMenu(String item) {
        super("BC_PageView_RootMenu");
        Map<String, String> params = new HashMap<>();
        params.put("operation", "show");
        params.put("item", item);
        params.put("source", PageViewNotificationSubPage.getSource());
        // "yes" when AccountManager returns user info, "no" when it returns null.
        params.put("registered", (AccountManager.getUserInfo() == null) ? "no" : "yes");
        String accountType = "user";
        // accountType stays "user" unless the entry source is "push_notification" and
        // UModuleEventManager supplies a non-null source id, which then replaces it.
        if("push_notification".equals(PageViewNotificationSubPage.getSource())){
            String src = UModuleEventManager.getInstance().getSourceId();
            if(src!=null)
                accountType = src;
        }
        params.put("account_type", accountType);
        params.put("ver", "6");
        setParams(params);
        addCommonParamsAndReport();
    }

    /**
     * Duration form. A zero start reports nothing, and as in PageViewPost, start 2000 and end 2600
     * send duration "600", while a non-positive difference omits the key.
     */
    public PageViewRootMenu(String item, Long start, Long end) {
        super("BC_PageView_RootMenu");
        if (start == 0)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("item", item);
        long duration = end - start;
        if (duration > 0) {
            params.put("duration", String.valueOf(duration));
        }
        params.put("ver", "6");
        setParams(params);
        addCommonParamsAndReport();
    }
}
