package com.torletro.clgpuimage;

/**
 * Live eye makeup (shadow, liner, lash) layer of the makeup filter; two metadata per face, one per eye.
 */
public class CLMakeupLiveEyeFilter {
    /** One eye's model placement: the eye's outline points in frame pixels. */
    public static class LiveEyeMakeupMetadata {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
    }
}
