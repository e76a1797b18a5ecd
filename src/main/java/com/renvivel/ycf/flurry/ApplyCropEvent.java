/*
 * Records a crop as "ApplyCrop", passing the mode string through unchanged under "Mode".
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class ApplyCropEvent extends BaseEvent {
    public ApplyCropEvent(String mode) {
        super("ApplyCrop");

        Map<String, String> params = new HashMap<>();
        params.put("Mode", mode);

        setParams(params);
    }
}
