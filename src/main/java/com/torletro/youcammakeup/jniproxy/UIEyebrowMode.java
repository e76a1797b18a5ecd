package com.torletro.youcammakeup.jniproxy;

/**
 * How the eyebrow effect is drawn. The native engine exchanges it as its ordinal (swigValue).
 */
public enum UIEyebrowMode {
    EYEBROW_ORIGINAL_MODE,
    EYEBROW_ART_DESIGN_MODE;

    public final int swigValue() {
        return ordinal();
    }

    /**
     * The constant whose swigValue is value; IllegalArgumentException when there is none.
     */
    public static UIEyebrowMode swigToEnum(int value) {
        UIEyebrowMode[] values = values();
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        throw new IllegalArgumentException("No enum " + UIEyebrowMode.class + " with value " + value);
    }
}
