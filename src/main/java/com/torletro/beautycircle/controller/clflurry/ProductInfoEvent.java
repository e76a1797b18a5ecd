/*
 * Records a BC_Product_Info event with operation, former page, source type, source id, SKU id,
 * average ranking and version. The one-argument constructor delegates to the full one with nulls.
 * Its event therefore still carries all six keys, five of them mapped to null.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class ProductInfoEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Product_Info";
    // __VER__
    public static final String VERSION = "4";

    public ProductInfoEvent(String operation, String former_page, String source_type, String source_id, String sku_id, String avg_ranking) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("operation", operation);
        params.put("former_page", former_page);
        params.put("source_type", source_type);
        params.put("source_id", source_id);
        params.put("sku_id", sku_id);
        // avg_ranking arrives as a string and is stored unchanged, with no formatting applied.
        params.put("avg_ranking", avg_ranking);

        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }

    public ProductInfoEvent(String operation) {
        this(operation, null, null, null, null, null);
    }
}
