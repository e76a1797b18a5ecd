package com.torletro.beautycircle.controller.tracking;

import com.renvivel.ycf.clflurry.EventRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * The product tab shown, from the page it was opened on ("home", "product"), posted on the event
 * bus as "BC_Product_Tab".
 */
public class ProductTabEvent extends EventRecord {

    public ProductTabEvent(String entry) {
        super("BC_Product_Tab");
        Map<String, String> params = new HashMap<>();
        params.put("operation", "show");
        params.put("entry", entry);
        params.put("ver", "1");
        buildParameters(params);
    }
}
