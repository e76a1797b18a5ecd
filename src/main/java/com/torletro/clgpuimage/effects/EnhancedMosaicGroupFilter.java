package com.torletro.clgpuimage.effects;

/**
 * A MosaicGroupFilter whose blurred alpha is strengthened by enhance, for wide or dense shadows.
 */
public class EnhancedMosaicGroupFilter extends MosaicGroupFilter {
    public EnhancedMosaicGroupFilter(float blurAmount, float offsetX, float offsetY, float maskOffset, float enhance, float shadowMode, float[] color) {
        super(blurAmount, offsetX, offsetY, maskOffset, Math.max(enhance, 1.0f), shadowMode, color);
    }
}
