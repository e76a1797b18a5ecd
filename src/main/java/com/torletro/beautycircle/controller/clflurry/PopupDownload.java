/*
 * Reports a download popup event with its operation and source; constructing it sets these
 * parameters, plus ver, and sends the event.
 */
package com.torletro.beautycircle.controller.clflurry;

import com.renvivel.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class PopupDownload extends AnalyticsEvent {

    public PopupDownload(String operation, String source) {

        super("BC_Popup_Download");

        Map<String, String> params = new HashMap<>();

        params.put("operation", operation);
        params.put("source", source);
        params.put("ver", "3");

        setParams(params);

        send();
    }
}
