package com.torletro.beautycircle.controller.tracking;

import com.renvivel.ycf.clflurry.EventRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * The smart banner of the discovery page shown or clicked (posted on the event bus as
 * "BC_Smart_Banner").
 */
public class SmartBannerEvent extends EventRecord {

    public SmartBannerEvent(String operation, String bannerTag) {
        super("BC_Smart_Banner");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("banner", bannerTag);
        params.put("ver", "1");
        buildParameters(params);
    }
}
