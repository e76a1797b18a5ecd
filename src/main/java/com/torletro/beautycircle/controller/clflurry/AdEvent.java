/*
 * Builds an advertisement analytics event from an operation, a placement id, optional ad counts
 * and an error number, and sends it from the constructor.
 */
package com.torletro.beautycircle.controller.clflurry;

import com.renvivel.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class AdEvent extends AnalyticsEvent {

    /**
     * Passes no counts and error 0, so only operation, placementid and ver are set.
     */
    public AdEvent(String operation, String placemtID) {
        this(operation, placemtID, null, null, 0);
    }

    public AdEvent(String operation, String placemtID, Integer totalCount, Integer availCount, int errorNo) {

        super("All_App_Advertisement");

        Map<String, String> params = new HashMap<>();

        params.put("operation", operation);
        params.put("placementid", placemtID);

        if (totalCount != null)
            params.put("number_of_requested_ad", totalCount.toString());

        if (availCount != null)
            params.put("number_of_filled_ad", availCount.toString());

        // Zero or negative errorNo leaves error_code out.
        if (0 < errorNo)
            params.put("error_code", Integer.toString(errorNo));

        params.put("ver", "3");

        setParams(params);
        send();
    }
}
