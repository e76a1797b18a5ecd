/*
 * Records which camera effect was picked as "Popularity_of_Camera_Effect", with its default name,
 * its GUID and its strength as a decimal string.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class CameraEffectSelectionEvent extends BaseEvent {

    public CameraEffectSelectionEvent(String defaultName, String GUID, int strength) {
        super("Popularity_of_Camera_Effect");

        Map<String, String> params = new HashMap<>();
        params.put("DefaultName", defaultName);
        params.put("GUID", GUID);
        params.put("Strength", String.valueOf(strength));
        setParams(params);
    }
}
