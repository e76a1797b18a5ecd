package com.torletro.clgpuimage;

/**
 * Live eye-contact (coloured lens) layer of the makeup filter; the engine fills its metadata per face.
 */
public class CLMakeupLiveEyeContactFilter {
    /** Per-face iris circles in frame pixels. */
    public static class LiveEyeContactMetadata {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
    }
}
