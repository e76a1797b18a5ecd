package com.torletro.clgpuimage;

/**
 * Live face-art layer of the makeup filter: paints the face-art texture on the face mesh.
 */
public class CLMakeupLiveFaceArtFilter {
    /** Face mesh on which the face-art texture is drawn. */
    public static class LiveFaceArtMetadata {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
    }
}
