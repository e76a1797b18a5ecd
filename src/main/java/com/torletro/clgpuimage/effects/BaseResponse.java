package com.torletro.clgpuimage.effects;

import android.graphics.Bitmap;

import com.torletro.clgpuimage.FilterGroup;

/**
 * The bevel of a layer: the layer's alpha, blurred by blurSize, is lit as a height map by a
 * SpecularLightingFilter whose second input is the source bitmap (the layer's drawing).
 */
public class BaseResponse extends FilterGroup {
    private final SpecularLightingFilter lighting;

    public BaseResponse(float blurSize, float surfaceScale, float azimuth, float elevation,
                        float specularExponent, float specularConstant, float[] lightColor) {
        super();
        if (blurSize > 0) {
            addFilter(new MosaicGroupFilter(blurSize, 0f, 0f, 0f, 0f, new float[]{1.0f, 1.0f, 1.0f}));
        }
        lighting = new SpecularLightingFilter(azimuth, elevation, surfaceScale, specularExponent, specularConstant, lightColor);
        addFilter(lighting);
    }

    /** The drawing that the light is added to. */
    public void setSourceBitmap(Bitmap bitmap) {
        lighting.setBitmap(bitmap);
    }
}
