package com.torletro.youperfect.jniproxy;

/**
 * One face found by the engine: its rectangle and its landmark points.
 */
public class UIFaceInfo {
    private int left;
    private int top;
    private int right;
    private int bottom;
    private float[] landmarks;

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

    /** Landmark points as x,y pairs in image pixels. */
    public float[] getLandmarks() {
        return landmarks;
    }

    public void setLandmarks(float[] landmarks) {
        this.landmarks = landmarks;
    }
}
