package com.torletro.clgpuimage;

/**
 * Live lipstick layer of the makeup filter.
 */
public class CLMakeupLiveLipStickFilter {
    /** How the lip colour is laid over the lips; picked by the pattern's position. */
    public enum BlendMode {
        NORMAL, GLOSS, MATTE, SHIMMER
    }

    /** One lip colour: RGB 0..255 with its level range and the shade's default intensities. */
    public static class LipStickProfile {
        public final int red;
        public final int green;
        public final int blue;
        public final int levelMax;
        public final int levelDefault;
        public final int colorIntensity;
        public final int trimIntensity;

        public LipStickProfile(int red, int green, int blue, int levelMax, int levelDefault, int colorIntensity, int trimIntensity) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.levelMax = levelMax;
            this.levelDefault = levelDefault;
            this.colorIntensity = colorIntensity;
            this.trimIntensity = trimIntensity;
        }
    }

    /** The lip outline of one face, in frame pixels. */
    public static class LipstickData {
        public boolean is_valid = false;
        public int rotation;
        public boolean is_flip;
    }
}
