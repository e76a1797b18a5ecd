/*
 * Reports "BC_PageView_Notification_SubPage" events and keeps a process-wide entry source string.
 * PageViewRootMenu also reads that string through getSource. The one-argument constructor fills in
 * a "show" operation with no account type, and "show" events also record whether the device is
 * connected.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import com.pf.common.utility.ConnectivityUtil;

import java.util.HashMap;
import java.util.Map;

public class PageViewNotificationSubPage extends AnalyticsEvent {
    /**
     * Starts as "in_app" until setSource replaces it, and every later event from this class and
     * PageViewRootMenu picks up the new value.
     */
    private static String source = "in_app";

    /**
     * Shorthand for a "show" event, which also gets the network key.
     */
    public PageViewNotificationSubPage(String item){
        this("show",item,null);
    }

    public static String getSource() {
        return source;
    }

    public static void setSource(String source_) {
        source = source_;
    }

    public PageViewNotificationSubPage(String operation, String item, String account_type) {
        super("BC_PageView_Notification_SubPage");
        Map<String, String> params = new HashMap<>();
        params.put("operation",operation);
        params.put("item",item);
        params.put("source",source);
        if(account_type!=null)
            params.put("account_type",account_type);
        // Connectivity is sampled only for "show": "1" when connected, "0" otherwise. Other
        // operations carry no network key.
        if ("show".equals(operation))
            params.put("network",ConnectivityUtil.isConnected()?"1":"0");
        params.put("ver", "8");
        setParams(params);
        addCommonParamsAndReport();
    }
}
