/*
 * Top-level makeup categories, each holding a fixed label string; UNDEFINED holds an empty label.
 */
package com.renvivel.ycf.template;

public enum MakeupMode {
    LOOKS("Looks"),
    WIG("Hair"),
    FACE("Face"),
    EYE("Eye"),
    MOUTH("Mouth"),
    ACCESSORY("Accessories"),
    UNDEFINED("");

    private final String mFlurryName;

    MakeupMode(final String flurryName) {
        mFlurryName = flurryName;
    }
}
