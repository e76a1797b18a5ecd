package com.torletro.youcammakeup.jniproxy;

/**
 * Interpolation used when an image is stretched. The native engine exchanges it as its ordinal (swigValue).
 */
public enum UIInterpolation {
    INTERPOLATION_NEAREST,
    INTERPOLATION_BILINEAR,
    INTERPOLATION_BICUBIC;

    public final int swigValue() {
        return ordinal();
    }

    /**
     * The constant whose swigValue is value; IllegalArgumentException when there is none.
     */
    public static UIInterpolation swigToEnum(int value) {
        UIInterpolation[] values = values();
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        throw new IllegalArgumentException("No enum " + UIInterpolation.class + " with value " + value);
    }

    public static UIInterpolation fromValue(int value) {
        return swigToEnum(value);
    }
}
