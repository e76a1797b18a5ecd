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
}
