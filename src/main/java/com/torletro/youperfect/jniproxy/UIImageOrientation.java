package com.torletro.youperfect.jniproxy;

/**
 * Image orientation, in the order of the EXIF orientation tag (1 = ImageRotate0 ... 8 = ImageRotate270). The native engine exchanges it as its ordinal (swigValue).
 */
public enum UIImageOrientation {
    ImageUnknownOrientation,
    ImageRotate0,
    ImageFlipHorizontal,
    ImageRotate180,
    ImageFlipVertical,
    ImageRotate90AndFlipHorizontal,
    ImageRotate90,
    ImageRotate270AndFlipHorizontal,
    ImageRotate270;

    public final int swigValue() {
        return ordinal();
    }

    /**
     * The constant whose swigValue is value; IllegalArgumentException when there is none.
     */
    public static UIImageOrientation swigToEnum(int value) {
        UIImageOrientation[] values = values();
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        throw new IllegalArgumentException("No enum " + UIImageOrientation.class + " with value " + value);
    }
}
