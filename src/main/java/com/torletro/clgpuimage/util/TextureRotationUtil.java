package com.torletro.clgpuimage.util;

import com.torletro.clgpuimage.Rotation;

/**
 * Texture coordinates of the quad for each rotation and flip of the input: served GPUImage's
 * TextureRotationUtil, taking the app's Rotation (which callers also read as degrees).
 */
public class TextureRotationUtil {
    public static final float[] TEXTURE_NO_ROTATION = jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.TEXTURE_NO_ROTATION;
    public static final float[] TEXTURE_ROTATED_90 = jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.TEXTURE_ROTATED_90;
    public static final float[] TEXTURE_ROTATED_180 = jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.TEXTURE_ROTATED_180;
    public static final float[] TEXTURE_ROTATED_270 = jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.TEXTURE_ROTATED_270;

    private TextureRotationUtil() {
    }

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        return jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.getRotation(
                jp.co.cyberagent.android.gpuimage.util.Rotation.valueOf(rotation.name()), flipHorizontal, flipVertical);
    }
}
