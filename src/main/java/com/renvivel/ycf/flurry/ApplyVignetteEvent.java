/*
 * Records a vignette edit as "ApplyVignette", storing shade and feather as decimal strings; for
 * example, 30 and 10 become "30" and "10".
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class ApplyVignetteEvent extends BaseEvent {
    public ApplyVignetteEvent(int shadeValue, int featherValue) {
        super("ApplyVignette");

        Map<String, String> params = new HashMap<>();
        params.put("ShadeValue", String.valueOf(shadeValue));
        params.put("FeatherValue", String.valueOf(featherValue));

        setParams(params);
    }
}
