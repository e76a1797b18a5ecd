package com.torletro.youcammakeup.jniproxy;

/**
 * How hair dye is applied. The native engine exchanges it as its ordinal (swigValue).
 */
public enum UIHairDyeMode {
    HAIR_DYE_GENERIC_MODE,
    HAIR_DYE_OMBRE_MODE;

    public final int swigValue() {
        return ordinal();
    }

    /**
     * The constant whose swigValue is value; IllegalArgumentException when there is none.
     */
    public static UIHairDyeMode swigToEnum(int value) {
        UIHairDyeMode[] values = values();
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        throw new IllegalArgumentException("No enum " + UIHairDyeMode.class + " with value " + value);
    }
}
