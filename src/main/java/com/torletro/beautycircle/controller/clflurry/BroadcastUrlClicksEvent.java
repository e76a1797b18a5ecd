/*
 * Reports a BCX_Message_Broadcast_Url_Clicks event for a URL click in one message. It combines the
 * given ids with the PageViewNotificationSubPage source and the account locale.
 */
package com.torletro.beautycircle.controller.clflurry;

import com.torletro.beautycircle.utility.AccountManager;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class BroadcastUrlClicksEvent extends AnalyticsEvent {
    public BroadcastUrlClicksEvent(String initial_id, String message_id) {
        // Define BCX_Message_Broadcast_Url_Clicks
        super("BCX_Message_Broadcast_Url_Clicks");
        Map<String, String> params = new HashMap<>();
        // Read at construction time, so the source must already be in place when the click event
        // is created.
        params.put("source", PageViewNotificationSubPage.getSource());
        params.put("initial_id", initial_id);
        params.put("language", AccountManager.getLocale());
        params.put("message_id", message_id);
        params.put("ver", "1");
        setParams(params);
        addCommonParamsAndReport();
    }
}
