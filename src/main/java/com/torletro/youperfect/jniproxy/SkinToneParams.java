package com.torletro.youperfect.jniproxy;

/**
 * Parameters of the skin tone effect of one face: strength and target colour.
 */
public class SkinToneParams {
    private int intensity;
    private int red;
    private int green;
    private int blue;

    /** Strength of the effect, 0..100. */
    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    /** Red, 0..255. */
    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    /** Green, 0..255. */
    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    /** Blue, 0..255. */
    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }
}
