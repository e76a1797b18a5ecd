/*
 * Records a preset as "ApplyPreset"; the GUID and default name go in unchanged, and progress is
 * stored as a decimal string.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class ApplyPresetEvent extends BaseEvent {
    public ApplyPresetEvent(String GUID, String defaultName, int progress) {
        super("ApplyPreset");

        Map<String, String> params = new HashMap<>();
        params.put("GUID", GUID);
        params.put("DefaultName", defaultName);
        params.put("Progress", String.valueOf(progress));

        setParams(params);
    }
}
