package com.torletro.youcammakeup.jniproxy;

/**
 * Reaction of a sticker to a face event (same order as FunStickerTemplate.React). The native engine exchanges it as its ordinal (swigValue).
 */
public enum VN_Event_React {
    NONE,
    RESET_LOOK,
    SHIFT_LOOK;

    public final int swigValue() {
        return ordinal();
    }

    /**
     * The constant whose swigValue is value; IllegalArgumentException when there is none.
     */
    public static VN_Event_React swigToEnum(int value) {
        VN_Event_React[] values = values();
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        throw new IllegalArgumentException("No enum " + VN_Event_React.class + " with value " + value);
    }
}
