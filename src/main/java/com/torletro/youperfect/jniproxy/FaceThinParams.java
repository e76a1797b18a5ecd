package com.torletro.youperfect.jniproxy;

/**
 * Parameters of the face slimming effect of one face.
 */
public class FaceThinParams {
    private int intensity;

    /** Strength of the effect, 0..100. */
    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }
}
