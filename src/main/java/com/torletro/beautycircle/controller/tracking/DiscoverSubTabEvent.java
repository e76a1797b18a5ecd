package com.torletro.beautycircle.controller.tracking;

import com.renvivel.ycf.clflurry.EventRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * A sub tab of the discovery page shown, posted on the event bus as "BC_Discover_SubTab".
 */
public class DiscoverSubTabEvent extends EventRecord {

    public DiscoverSubTabEvent(String operation, String tab) {
        super("BC_Discover_SubTab");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        params.put("tab", tab);
        params.put("ver", "1");
        buildParameters(params);
    }
}
