package com.torletro.clgpuimage;

/**
 * Live foundation layer of the makeup filter; the engine fills its skin data per face.
 */
public class CLMakeupLiveFoundationFilter {
    /** The face's skin mask region and its average skin colour. */
    public static class LiveFoundationData {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
        public int[] face_rect = new int[4];
        public float[] skin_color = new float[3];
    }
}
