/*
 * Reports a BC_PageView_BrandEvent event carrying the brand event id, source type and service
 * type, each put into the map unchanged under its own key.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class BrandEventPageViewEvent extends AnalyticsEvent {

    public BrandEventPageViewEvent(String brand_event_id, String sourceType, String brandService) {

        super("BC_PageView_BrandEvent");

        Map<String, String> params = new HashMap<>();
        params.put("brand_event_id", brand_event_id);
        params.put("source_type", sourceType);
        params.put("service_type", brandService);
        setParams(params);
        addCommonParamsAndReport();
    }
}
