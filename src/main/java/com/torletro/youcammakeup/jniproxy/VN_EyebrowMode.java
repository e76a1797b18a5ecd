package com.torletro.youcammakeup.jniproxy;

/**
 * Eyebrow mode of the live Venus engine. The native engine exchanges it as its ordinal (swigValue).
 */
public enum VN_EyebrowMode {
    EYEBROW_ORIGINAL_MODE,
    EYEBROW_ART_DESIGN_MODE;

    public final int swigValue() {
        return ordinal();
    }

    /**
     * The constant whose swigValue is value; IllegalArgumentException when there is none.
     */
    public static VN_EyebrowMode swigToEnum(int value) {
        VN_EyebrowMode[] values = values();
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        throw new IllegalArgumentException("No enum " + VN_EyebrowMode.class + " with value " + value);
    }

    public static VN_EyebrowMode fromValue(int value) {
        return swigToEnum(value);
    }
}
