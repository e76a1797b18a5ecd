/*
 * Records an HDR edit as "ApplyHDR", turning the glow and edge ints into decimal strings; for
 * example, -5 becomes "-5".
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class ApplyHDREvent extends BaseEvent {
    public ApplyHDREvent(int glowValue, int edgeValue) {
        super("ApplyHDR");

        Map<String, String> params = new HashMap<>();
        params.put("GlowValue", String.valueOf(glowValue));
        params.put("EdgeValue", String.valueOf(edgeValue));

        setParams(params);
    }
}
