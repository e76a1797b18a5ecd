/*
 * Records an auto tone edit as "ApplyAutoToneEdit", with the int progress stored as a decimal
 * string under "Progress".
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class ApplyAutoToneEditEvent extends BaseEvent {

    public ApplyAutoToneEditEvent(int progress) {
        super("ApplyAutoToneEdit");

        Map<String, String> params = new HashMap<>();
        params.put("Progress", String.valueOf(progress));

        setParams(params);
    }
}
