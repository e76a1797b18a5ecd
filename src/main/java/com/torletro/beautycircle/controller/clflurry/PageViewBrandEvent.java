/*
 * Reports a brand event page view with its event id, source and placement id, sending it as soon
 * as it is constructed.
 */
package com.torletro.beautycircle.controller.clflurry;

import com.renvivel.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class PageViewBrandEvent extends AnalyticsEvent {

    public PageViewBrandEvent(String brandEventId, String source, String placemtID) {

        super("BC_PageView_BrandEvent");

        Map<String, String> params = new HashMap<>();

        params.put("brand_event_id", brandEventId);
        params.put("source_type", source);
        // The placement id goes under the service_type key.
        params.put("service_type", placemtID);

        setParams(params);
        send();
    }
}
