/*
 * Records a BC_SessionBegin event whose only parameter is the moment of construction, rendered as
 * a timestamp string.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SessionBeginEvent extends AnalyticsEvent {

    // __EVENT_TAG__
    public static final String EVENT_TAG = "BC_SessionBegin";

    public SessionBeginEvent() {
        super(EVENT_TAG);

        Map<String, String> params = new HashMap<String, String>();
        // __PARAM_TAG__
        Date date = new Date();
        // java.sql.Timestamp's toString gives the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff
        // in the local time zone.
        Timestamp timestamp = new Timestamp( date.getTime() );
        params.put("timestamp", timestamp.toString());

        setParams(params);
        addCommonParamsAndReport();
    }
}
