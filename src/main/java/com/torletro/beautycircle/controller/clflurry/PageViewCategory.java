/*
 * Reports a category page view with the category under one parameter key; the constructor sets the
 * parameters and sends the event.
 */
package com.torletro.beautycircle.controller.clflurry;

import com.renvivel.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class PageViewCategory extends AnalyticsEvent {

    public PageViewCategory(String category) {

        super("BC_PageView_Category");

        Map<String, String> params = new HashMap<>();

        params.put("category", category);

        setParams(params);
        send();
    }
}
