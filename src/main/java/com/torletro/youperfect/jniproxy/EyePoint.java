package com.torletro.youperfect.jniproxy;

/**
 * A point of an eye outline, in image pixels.
 */
public class EyePoint {
    private final float x;
    private final float y;

    public EyePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
