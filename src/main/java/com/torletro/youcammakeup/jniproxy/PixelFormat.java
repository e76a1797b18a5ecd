package com.torletro.youcammakeup.jniproxy;

/**
 * Pixel layout of an image buffer. The native engine exchanges it as its ordinal (swigValue).
 */
public enum PixelFormat {
    Format32bppBGRA,
    Format32bppRGBA,
    Format24bppBGR,
    Format8bppGray;

    public final int swigValue() {
        return ordinal();
    }

    /**
     * The constant whose swigValue is value; IllegalArgumentException when there is none.
     */
    public static PixelFormat swigToEnum(int value) {
        PixelFormat[] values = values();
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        throw new IllegalArgumentException("No enum " + PixelFormat.class + " with value " + value);
    }
}
