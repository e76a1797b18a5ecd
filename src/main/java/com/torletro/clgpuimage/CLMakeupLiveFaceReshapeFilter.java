package com.torletro.clgpuimage;

/**
 * Live face reshape layer of the makeup filter.
 */
public class CLMakeupLiveFaceReshapeFilter {
    /** Warp mesh of the face: source and target points in frame pixels. */
    public static class LiveFaceReshapeMetadata {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
    }
}
