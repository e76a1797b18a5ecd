package com.torletro.youcammakeup.jniproxy;

/**
 * How a wig is coloured. The native engine exchanges it as its ordinal (swigValue).
 */
public enum UIWigColoringMode {
    WIG_COLORING_NONE,
    WIG_COLORING_SINGLE,
    WIG_COLORING_GRADIENT;

    public final int swigValue() {
        return ordinal();
    }

    /**
     * The constant whose swigValue is value; IllegalArgumentException when there is none.
     */
    public static UIWigColoringMode swigToEnum(int value) {
        UIWigColoringMode[] values = values();
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        throw new IllegalArgumentException("No enum " + UIWigColoringMode.class + " with value " + value);
    }
}
