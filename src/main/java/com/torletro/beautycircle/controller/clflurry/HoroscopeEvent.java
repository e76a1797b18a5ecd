/*
 * Records a BC_Horoscope event holding the operation, a signed-in flag and the version. The map is
 * passed to setParams before addCommonParamsAndReport.
 */
package com.torletro.beautycircle.controller.clflurry;

import com.torletro.beautycircle.utility.AccountManager;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class HoroscopeEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_Horoscope";
    // __VER__
    public static final String VERSION = "2";

    public HoroscopeEvent(String operation) {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        params.put("operation", operation);
        // The flag is "0" when AccountManager.getUserInfo() returns null and "1" for any other
        // result.
        params.put("sign_in", AccountManager.getUserInfo() == null? "0": "1");

        // __VER__
        params.put("ver", VERSION);

        setParams(params);
        addCommonParamsAndReport();
    }

}
