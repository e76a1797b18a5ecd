package com.torletro.youcammakeup.jniproxy;

/**
 * How foundation intensity is applied. The native engine exchanges it as its ordinal (swigValue).
 */
public enum UIFoundationIntensityMode {
    FOUNDATION_INTENSITY_NORMAL,
    FOUNDATION_INTENSITY_SKIN_AWARE;

    public final int swigValue() {
        return ordinal();
    }

    /**
     * The constant whose swigValue is value; IllegalArgumentException when there is none.
     */
    public static UIFoundationIntensityMode swigToEnum(int value) {
        UIFoundationIntensityMode[] values = values();
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        throw new IllegalArgumentException("No enum " + UIFoundationIntensityMode.class + " with value " + value);
    }
}
