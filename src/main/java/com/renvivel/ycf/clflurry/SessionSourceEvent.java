/*
 * Records the current session source and id with version 1, without the initial fields;
 * SessionListener sends one at each session start.
 */
package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Map;

public class SessionSourceEvent extends EventRecord {

    public SessionSourceEvent() {
        super("Session_Source", true);

        Map<String, String> params = new HashMap<>();
        putSessionSource(params);
        params.put("ver", "1");

        buildParameters(params);
    }
}
