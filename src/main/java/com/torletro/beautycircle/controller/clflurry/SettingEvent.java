/*
 * Reports a BC_Setting event with the given operation and file type, passed through unchanged,
 * plus a fixed version string; constructing it is what triggers the report.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class SettingEvent extends AnalyticsEvent {

    public SettingEvent(String operation, String fileType) {
        // Define BC_Setting
        super("BC_Setting");
        // Set operation
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);

        // Set file_type
        params.put("file_type", fileType);

        // Set version
        params.put("ver", "2");

        setParams(params);
        addCommonParamsAndReport();
    }
}
