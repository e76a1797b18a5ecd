package com.torletro.youperfect.jniproxy;

/**
 * Parameters of the red-eye removal effect of one face.
 */
public class RedEyeParams {
    private int intensity;

    /** Strength of the effect, 0..100. */
    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }
}
