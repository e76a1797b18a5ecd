package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * A notification item that was opened: its kind ("event", ...) and the id it refers to, reported
 * on construction.
 */
public class NodeClickEvent extends AnalyticsEvent {

    public static final String EVENT_TAG = "BC_Notification_Node_Click";
    public static final String VERSION = "1";

    public NodeClickEvent(String nodeType, String refId) {
        super(EVENT_TAG);
        Map<String, String> params = new HashMap<>();
        params.put("node_type", nodeType);
        params.put("ref_id", refId);
        params.put("ver", VERSION);
        setParams(params);
        addCommonParamsAndReport();
    }
}
