package com.torletro.clgpuimage;

/**
 * Live 3D object warp layer: deforms the face around a worn 3D object.
 */
public class CLMakeupLiveObject3DWarpFilter {
    /** Warp mesh of the face around the object. */
    public static class LiveObject3DWarpMetadata {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
    }
}
