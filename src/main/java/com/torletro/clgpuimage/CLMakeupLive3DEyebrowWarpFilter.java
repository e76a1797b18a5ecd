package com.torletro.clgpuimage;

/**
 * Live eyebrow warp layer: moves the real eyebrows before the 3D eyebrow is drawn.
 */
public class CLMakeupLive3DEyebrowWarpFilter {
    /** Warp mesh around the eyebrows. */
    public static class LiveEyebrowWarp3DMetadata {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
    }
}
