/*
 * Reports a view of the brand event list, carrying the given service as service_type; construction
 * alone builds and sends it.
 */
package com.torletro.beautycircle.controller.clflurry;

import com.renvivel.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class PageViewBrandEventList extends AnalyticsEvent {

    public PageViewBrandEventList(String service) {

        super("BC_PageView_BrandEvent_List");

        Map<String, String> params = new HashMap<>();

        params.put("service_type", service);

        setParams(params);
        send();
    }
}
