package com.torletro.youcammakeup.jniproxy;

/**
 * Access granted on an image buffer. The native engine exchanges it as its ordinal (swigValue).
 */
public enum AccessMode {
    ACCESS_READ,
    ACCESS_WRITE,
    ACCESS_READ_WRITE;

    public final int swigValue() {
        return ordinal();
    }

    /**
     * The constant whose swigValue is value; IllegalArgumentException when there is none.
     */
    public static AccessMode swigToEnum(int value) {
        AccessMode[] values = values();
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        throw new IllegalArgumentException("No enum " + AccessMode.class + " with value " + value);
    }
}
