/*
 * Records a white balance edit as "ApplyWhiteBalance", with temperature and tint turned into
 * decimal strings under separate keys.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class ApplyWBEvent extends BaseEvent {
    public ApplyWBEvent(int temperatureValue, int tintValue) {
        super("ApplyWhiteBalance");

        Map<String, String> params = new HashMap<>();
        params.put("TemperatureValue", String.valueOf(temperatureValue));
        params.put("TintValue", String.valueOf(tintValue));

        setParams(params);
    }
}
