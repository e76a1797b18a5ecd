/*
 * Records a tone edit as "ApplyTone" carrying exposure, contrast, highlights and shadows, each
 * turned into a decimal string under its own key, so one event holds all four values.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class ApplyToneEvent extends BaseEvent {
    public ApplyToneEvent(int exposureValue, int contrastValue, int highlightsValue, int shadowsValue) {
        super("ApplyTone");

        Map<String, String> params = new HashMap<>();
        params.put("ExposureValue", String.valueOf(exposureValue));
        params.put("ContrastValue", String.valueOf(contrastValue));
        params.put("HighlightsValue", String.valueOf(highlightsValue));
        params.put("ShadowsValue", String.valueOf(shadowsValue));

        setParams(params);
    }
}
