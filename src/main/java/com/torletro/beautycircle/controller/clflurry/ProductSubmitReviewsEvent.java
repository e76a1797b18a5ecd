/*
 * Records a BC_Product_Submit_Reviews event carrying only the operation and version "1". The map
 * reaches setParams before addCommonParamsAndReport is called within the constructor.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class ProductSubmitReviewsEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Product_Submit_Reviews";
    // __VER__
    public static final String VERSION = "1";

    public ProductSubmitReviewsEvent(String operation) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("operation", operation);

        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }

}
