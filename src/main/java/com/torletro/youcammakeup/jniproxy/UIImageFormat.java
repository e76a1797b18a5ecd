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
}
