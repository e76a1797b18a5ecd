package com.renvivel.ycf.kernelctrl.gpuimage;

import android.graphics.RectF;

/**
 * The live blur setting of the camera chain (kept in a DevelopSetting's filter params, LiveBlur):
 * which way the preview is turned and mirrored. The blurred-around regions are the faces; without
 * faces, defaultRects gives one centered region.
 */
public class LiveBlurFilter {
    /** Size of the default region as a part of the preview's shorter side. */
    private static final float DEFAULT_REGION = 0.5f;

    public boolean frontFacing;
    public int displayOrientation;

    /** One square region in the middle of a preview of this size. */
    public static RectF[] defaultRects(int width, int height) {
        float size = Math.min(width, height) * DEFAULT_REGION;
        float left = (width - size) / 2f;
        float top = (height - size) / 2f;
        return new RectF[]{new RectF(left, top, left + size, top + size)};
    }
}
