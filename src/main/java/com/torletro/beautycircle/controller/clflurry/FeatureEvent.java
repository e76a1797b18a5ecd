/*
 * Turns a feature name into one BC_Feature_Usage report, with the feature and ver params handed to
 * the base class before it adds its common params and sends.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * A feature of the feed that was used (e.g. "bc_related_post"), reported as BC_Feature_Usage.
 */
public class FeatureEvent extends AnalyticsEvent {

    public static final String EVENT_TAG = "BC_Feature_Usage";
    public static final String VERSION = "1";

    private FeatureEvent(String feature) {
        super(EVENT_TAG);
        Map<String, String> params = new HashMap<>();
        params.put("feature", feature);
        params.put("ver", VERSION);
        setParams(params);
        addCommonParamsAndReport();
    }

    public static void log(String feature) {
        // Constructing the event is what reports it; the instance itself is not kept.
        new FeatureEvent(feature);
    }
}
