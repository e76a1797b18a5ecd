/*
 * Records a frame choice as "ApplyFrame", with the given GUID string stored unchanged under
 * "GUID".
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class ApplyFrameEvent extends BaseEvent {
    public ApplyFrameEvent(String GUID) {
        super("ApplyFrame");

        Map<String, String> params = new HashMap<>();
        params.put("GUID", GUID);

        setParams(params);
    }
}
