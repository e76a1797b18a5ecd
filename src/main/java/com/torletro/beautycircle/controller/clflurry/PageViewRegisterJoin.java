/*
 * Reports a "BC_PageView_Register_Join" event. It uses the registration sources and live id
 * currently held in RegisterEvent's static state, plus an optional mkd flag and version "17".
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class PageViewRegisterJoin extends AnalyticsEvent {
    public PageViewRegisterJoin(boolean mkd) {
        super("BC_PageView_Register_Join");
        Map<String, String> params = new HashMap<>();
        params.put("sources",RegisterEvent.getSources());
        // The live id is fetched twice and added only when non-null, and it is sent as its string
        // form.
        if(RegisterEvent.getLiveId()!=null)
            params.put("live_id",RegisterEvent.getLiveId().toString());
        if (mkd)
            params.put("mkd","1");
        params.put("ver", "17");
        setParams(params);
        addCommonParamsAndReport();
    }
}
