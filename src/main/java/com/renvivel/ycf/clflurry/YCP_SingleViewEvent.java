/*
 * Builds the "YCP_Singleview" event, whose params hold the chosen operation's constant name, such
 * as "Beautify", and a fixed version "2".
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YCP_SingleViewEvent extends BaseClEvent {

    public enum OperationType {
        PageView,
        Beautify,
        Share,
        Album,
        Livecam,
        Delete,
    }

    public YCP_SingleViewEvent(OperationType operationType) {
        super("YCP_Singleview");

        Map<String, String> params = new HashMap<>();
        params.put("operation", operationType.toString());
        params.put("ver", "2");

        setParams(params);
    }
}
