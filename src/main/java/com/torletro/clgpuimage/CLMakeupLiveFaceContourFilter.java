package com.torletro.clgpuimage;

/**
 * Live face contour (highlight and shade) layer of the makeup filter.
 */
public class CLMakeupLiveFaceContourFilter {
    /** Contour regions of one face. */
    public static class LiveFaceContourMetadata {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
    }
}
