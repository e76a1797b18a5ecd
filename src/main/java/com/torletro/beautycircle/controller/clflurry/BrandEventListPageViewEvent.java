/*
 * Reports a BC_PageView_BrandEvent_List event whose only parameter is the given service type,
 * stored unchanged as service_type.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class BrandEventListPageViewEvent extends AnalyticsEvent {

    public BrandEventListPageViewEvent(String brandService) {

        super("BC_PageView_BrandEvent_List");

        Map<String, String> params = new HashMap<>();
        params.put("service_type", brandService);
        setParams(params);
        addCommonParamsAndReport();
    }
}
