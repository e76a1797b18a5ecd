package com.torletro.youcammakeup.jniproxy;

/**
 * Result of an image decode or encode. The native engine exchanges it as its ordinal (swigValue).
 */
public enum UIImageCodecErrorCode {
    UIIMGCODEC_NOERROR,
    UIIMGCODEC_FILE_NOT_FOUND,
    UIIMGCODEC_DECODE_ERROR,
    UIIMGCODEC_ENCODE_ERROR,
    UIIMGCODEC_OUT_OF_MEMORY,
    UIIMGCODEC_DISK_FULL;

    public final int swigValue() {
        return ordinal();
    }

    /**
     * The constant whose swigValue is value; IllegalArgumentException when there is none.
     */
    public static UIImageCodecErrorCode swigToEnum(int value) {
        UIImageCodecErrorCode[] values = values();
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        throw new IllegalArgumentException("No enum " + UIImageCodecErrorCode.class + " with value " + value);
    }

    public static UIImageCodecErrorCode fromValue(int value) {
        return swigToEnum(value);
    }
}
