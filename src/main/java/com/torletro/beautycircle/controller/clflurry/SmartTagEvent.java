/*
 * Reports a BC_Smart_Tag event with the operation, an optional smart tag and the message id,
 * stored under post_type. The smart_tag key is added only when the tag is non-null and shorter
 * than 50 characters, so a tag of 50 characters or more is dropped entirely rather than cut short.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class SmartTagEvent extends AnalyticsEvent {

    public SmartTagEvent(String operation, String smartTag, String msgId) {
        // Define BC_Smart_Tag
        super("BC_Smart_Tag");
        
        // Set operation
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);

        // Set smart_tag
        if(smartTag!= null && smartTag.length()<50)
            params.put("smart_tag", smartTag);

        // Set post_type
        params.put("post_type", msgId);

        // Set version
        params.put("ver", "1");

        setParams(params);
        addCommonParamsAndReport();
    }
}
