/*
 * Makeup mode categories, each constructed with a name string kept in a private field; UNDEFINED
 * carries an empty one.
 */
package com.renvivel.ycf.funcamdatabase;

public enum MakeupMode {
    LOOKS("Looks"),
    WIG("Hair"),
    FACE("Face"),
    EYE("Eye"),
    MOUTH("Mouth"),
    ACCESSORY("Accessories"),
    UNDEFINED("");
    private final String mFlurryName;

    private MakeupMode(String flurryName) {
        mFlurryName = flurryName;
    }
}
