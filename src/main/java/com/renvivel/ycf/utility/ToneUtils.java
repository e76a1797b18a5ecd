package com.renvivel.ycf.utility;

/**
 * Which tone and effect pipelines this device's GPU can run. The CL tone filter and the advance
 * (multi-pass) effects use OpenGL ES 3.0 shaders; below that the panels fall back to the separate
 * exposure / highlight-shadow / contrast filters and skip the advance effects.
 */
public final class ToneUtils {
    /** OpenGL ES 3.0, packed as GlInfo packs versions (major << 16 | minor). */
    private static final int GLES_3_0 = 3 << 16;

    private ToneUtils() {
    }

    /** True when the CL tone filter can run (OpenGL ES 3.0 or later). */
    public static boolean isClToneSupported() {
        return GlInfo.glVersion >= GLES_3_0;
    }

    /** True when the advance effects can be loaded and applied (OpenGL ES 3.0 or later). */
    public static boolean isAdvanceEffectSupported() {
        return GlInfo.glVersion >= GLES_3_0;
    }
}
