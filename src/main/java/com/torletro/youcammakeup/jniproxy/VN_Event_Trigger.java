package com.torletro.youcammakeup.jniproxy;

/**
 * Face event that triggers a sticker reaction (same order as FunStickerTemplate.Trigger). The native engine exchanges it as its ordinal (swigValue).
 */
public enum VN_Event_Trigger {
    NONE,
    BY_MOUTH_OPEN,
    BY_EYE_BLINK;

    public final int swigValue() {
        return ordinal();
    }

    /**
     * The constant whose swigValue is value; IllegalArgumentException when there is none.
     */
    public static VN_Event_Trigger swigToEnum(int value) {
        VN_Event_Trigger[] values = values();
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        throw new IllegalArgumentException("No enum " + VN_Event_Trigger.class + " with value " + value);
    }
}
