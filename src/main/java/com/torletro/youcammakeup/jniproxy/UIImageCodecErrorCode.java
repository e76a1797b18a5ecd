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
}
