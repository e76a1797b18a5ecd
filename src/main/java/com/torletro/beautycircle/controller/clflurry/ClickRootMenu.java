/*
 * Reports a "BC_Click_RootMenu" event for a tap on a root menu item. The operation is always
 * "click", sent with the item, the previously shown tab and version "3".
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class ClickRootMenu extends AnalyticsEvent {
    public ClickRootMenu(String item, String previousTab) {
        super("BC_Click_RootMenu");
        Map<String, String> params = new HashMap<>();
        params.put("operation", "click");
        params.put("item", item);
        params.put("previous_tab",previousTab);
        params.put("ver", "3");
        setParams(params);
        addCommonParamsAndReport();
    }
}
