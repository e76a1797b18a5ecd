package com.torletro.clgpuimage;

/**
 * Live hair dye layer of the makeup filter.
 */
public class CLMakeupLiveHairDyeFilter {
    /** The hair region of the face: its bounding rectangle and mask. */
    public static class HairDyeData {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
    }
}
