package com.torletro.youperfect.jniproxy;

/**
 * A face region of interest sent to the engine: its rectangle and the face it belongs to.
 */
public class UIFaceParam {
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int faceIndex;

    /** Left edge in image pixels. */
    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    /** Top edge in image pixels. */
    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /** Right edge in image pixels. */
    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    /** Bottom edge in image pixels. */
    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setFaceIndex(int faceIndex) {
        this.faceIndex = faceIndex;
    }
}
