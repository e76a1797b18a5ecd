package com.torletro.youcammakeup.jniproxy;

/**
 * Encoded image file format. The native engine exchanges it as its ordinal (swigValue).
 */
public enum UIImageFormat {
    FORMAT_UNKNOWN,
    FORMAT_JPEG,
    FORMAT_PNG;

    public final int swigValue() {
        return ordinal();
    }

    /**
     * The constant whose swigValue is value; IllegalArgumentException when there is none.
     */
    public static UIImageFormat swigToEnum(int value) {
        UIImageFormat[] values = values();
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        throw new IllegalArgumentException("No enum " + UIImageFormat.class + " with value " + value);
    }

    public static UIImageFormat fromValue(int value) {
        return swigToEnum(value);
    }
}
