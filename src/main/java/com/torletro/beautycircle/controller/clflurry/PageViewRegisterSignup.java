/*
 * Reports a "BC_PageView_Register_Signup" event with the current registration sources from
 * RegisterEvent, an optional mkd flag and version "20". The public constructor forwards to a
 * private one with no explicit live id.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class PageViewRegisterSignup extends AnalyticsEvent {
    public PageViewRegisterSignup(boolean mkd) {
        this(mkd, null);
    }

    /**
     * live_id is first put from the argument, which is always null from the public constructor,
     * and then overwritten by RegisterEvent's live id when that is non-null. So RegisterEvent's
     * value wins whenever it exists.
     */
    private PageViewRegisterSignup(boolean mkd, String live_id) {
        super("BC_PageView_Register_Signup");
        Map<String, String> params = new HashMap<>();
        params.put("sources", RegisterEvent.getSources());
        params.put("live_id", live_id);
        if (mkd)
            params.put("mkd", "1");
        if (RegisterEvent.getLiveId() != null)
            params.put("live_id", RegisterEvent.getLiveId().toString());
        params.put("ver", "20");
        setParams(params);
        addCommonParamsAndReport();
    }
}
