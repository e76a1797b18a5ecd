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
    }
}
