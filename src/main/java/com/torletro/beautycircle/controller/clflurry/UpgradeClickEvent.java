package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * The user was sent to the store to upgrade the app; the store link is reported on construction.
 */
public class UpgradeClickEvent extends AnalyticsEvent {

    public static final String EVENT_TAG = "BC_Upgrade_Click";
    public static final String VERSION = "1";

    public UpgradeClickEvent(String marketUrl) {
        super(EVENT_TAG);
        Map<String, String> params = new HashMap<>();
        params.put("url", marketUrl);
        params.put("ver", VERSION);
        setParams(params);
        addCommonParamsAndReport();
    }
}
