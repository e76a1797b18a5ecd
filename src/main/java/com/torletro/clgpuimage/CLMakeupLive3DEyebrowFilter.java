package com.torletro.clgpuimage;

/**
 * Live 3D eyebrow layer of the makeup filter.
 */
public class CLMakeupLive3DEyebrowFilter {
    /** Eyebrow mesh and pose of one face. */
    public static class LiveEyebrow3DMetadata {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
    }
}
