/*
 * Records a blur edit as "ApplyBlur"; both constructors put the focus mode and the strength, as a
 * decimal string, into a new map.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class ApplyBlurEvent extends BaseEvent {
    public ApplyBlurEvent(String focusMode, String bokehMode, int strength) {
        super("ApplyBlur");

        Map<String, String> params = new HashMap<>();
        params.put("FocusMode", focusMode);
        params.put("BokehMode", bokehMode);
        params.put("Strength", String.valueOf(strength));

        setParams(params);
    }

    /**
     * This form leaves the BokehMode key out entirely rather than storing a value for it.
     */
    public ApplyBlurEvent(String focusMode, int strength) {
        super("ApplyBlur");

        Map<String, String> params = new HashMap<>();
        params.put("FocusMode", focusMode);
        params.put("Strength", String.valueOf(strength));

        setParams(params);
    }
}
