package com.torletro.clgpuimage;

/**
 * Live face distortion (fun warp) layer of the makeup filter.
 */
public class CLMakeupLiveFaceDistortionFilter {
    /** Warp mesh of the face for the enabled distortion models. */
    public static class LiveFaceDistortionMetadata {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
    }
}
