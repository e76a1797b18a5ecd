/*
 * Records a beautifier action named after the chosen EventName constant. Depending on the
 * constructor, it attaches nothing, a "Degree" number or an "Enabled" flag.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class BeautifierEvent extends BaseEvent {
    public BeautifierEvent(BeautifierEvent.EventName eventName) {
        super(eventName.toString());

        // Explicitly keeps params null, so this form carries no key-value data.
        setParams((Map<String, String>) null);
    }

    public BeautifierEvent(BeautifierEvent.EventName eventName, int degree) {
        super(eventName.toString());

        Map<String, String> degreeParams = new HashMap<>();
        degreeParams.put("Degree", String.valueOf(degree));
        setParams(degreeParams);
    }

    public BeautifierEvent(BeautifierEvent.EventName eventName, Boolean enabled) {
        super(eventName.toString());

        Map<String, String> enabledParams = new HashMap<>();
        // A null Boolean is recorded as the text "null"; otherwise the value becomes "true" or
        // "false".
        enabledParams.put("Enabled", String.valueOf(enabled));
        setParams(enabledParams);
    }

    /**
     * These constant names become event names; this enum hides BaseEvent.EventName inside this
     * class, which is why the constructors qualify it.
     */
    public enum EventName {
        Unknown,
        ApplySkinSmoothen,
        ApplySkinWhiten,
        ApplyFaceReshape,
        ApplyPimpleRemoved,
        ApplyComplexion,
        ApplyOilRemoval,
        ApplyEnlargeEye,
        ApplyEyeBag,
        ApplyRedEye,
        ApplyEyelid,
        ApplyContourFace,
        ApplyContourNose,
        ApplySmile,
        ApplySparkleEye,
        ApplySlim,
    }
}
