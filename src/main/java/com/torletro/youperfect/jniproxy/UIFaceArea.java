package com.torletro.youperfect.jniproxy;

/**
 * The area of one face that an effect is applied to, in image pixels.
 */
public class UIFaceArea {
    private int left;
    private int top;
    private int right;
    private int bottom;

    /** Left edge in image pixels. */
    public int getLeft() {
        return left;
    }

    /** Top edge in image pixels. */
    public int getTop() {
        return top;
    }

    /** Right edge in image pixels. */
    public int getRight() {
        return right;
    }

    /** Bottom edge in image pixels. */
    public int getBottom() {
        return bottom;
    }
}
