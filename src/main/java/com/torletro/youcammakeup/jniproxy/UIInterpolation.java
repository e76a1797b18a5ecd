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
}
