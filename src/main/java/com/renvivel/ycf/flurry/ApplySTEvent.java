/*
 * Records a saturation edit under the name "ApplySaturation", with the int value stored as a
 * decimal string in "SaturationValue".
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class ApplySTEvent extends BaseEvent {
    public ApplySTEvent(int saturationValue) {
        super("ApplySaturation");

        Map<String, String> params = new HashMap<>();
        params.put("SaturationValue", String.valueOf(saturationValue));

        setParams(params);
    }
}
