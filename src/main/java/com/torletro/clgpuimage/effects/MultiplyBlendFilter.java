package com.torletro.clgpuimage.effects;

import com.torletro.clgpuimage.ImageFilter;

/**
 * Multiplies the image by the second texture where that texture is opaque.
 */
public class MultiplyBlendFilter extends ImageFilter {
    private static final String FRAGMENT_SHADER = jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter.MULTIPLY_BLEND_FRAGMENT_SHADER;

    public MultiplyBlendFilter() {
        super(FRAGMENT_SHADER);
    }
}
