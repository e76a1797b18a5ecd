package com.torletro.clgpuimage;

/**
 * Live skin smoothing layer of the makeup filter.
 */
public class CLMakeupLiveSmoothFilter {
    /** The face rectangle to smooth, in frame pixels, and the smoothing strength 0..1. */
    public static class LiveSmoothMetadata {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
        public float strength;
    }
}
