/*
 * Reports a "BC_Star_of_the_Week" event with only the operation and version "1". The report call
 * runs during construction.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class StarOfTheWeek extends AnalyticsEvent {
    public StarOfTheWeek(String operation) {
        super("BC_Star_of_the_Week");
        Map<String, String> params = new HashMap<>();
        params.put("operation",operation);
        params.put("ver","1");
        setParams(params);
        addCommonParamsAndReport();
    }
}
