package com.torletro.youperfect.jniproxy;

/**
 * Parameters of the eye enlarging effect of one face.
 */
public class EyeEnlargeParams {
    private int intensity;

    /** Strength of the effect, 0..100. */
    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }
}
