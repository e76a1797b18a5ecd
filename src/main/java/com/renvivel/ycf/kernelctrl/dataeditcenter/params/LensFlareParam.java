/*
 * Holds lens-flare settings: a blend mode, a flare Bitmap, a strength, a center point, an offset
 * and a gain. The no-argument constructor keeps the field defaults, while the other one sets all
 * seven fields. copy() passes every field back in, so the copy refers to the same Bitmap instance
 * as the original.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

import android.graphics.Bitmap;

import com.renvivel.ycf.kernelctrl.gpuimage.CLLensFlareFilter;

public class LensFlareParam implements CopyableParam
{
    /**
     * Defaults are SCREEN blend, no bitmap, strength 100, center at 0.5, 0.5, offset 0 and gain 1.
     */
    private CLLensFlareFilter.BlendMode blendMode = CLLensFlareFilter.BlendMode.SCREEN;
    private Bitmap bitmap = null;
    private float strength = 100.0f;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float offset = 0.0f;
    private float gain = 1.0f;

    public Bitmap getBitmap()
    {
        return this.bitmap;
    }

    public CLLensFlareFilter.BlendMode getBlendMode()
    {
        return this.blendMode;
    }

    public float getOffset() { return this.offset; }

    public float getGain() { return this.gain; }

    public float getStrength()
    {
        return this.strength;
    }

    public float getCenterX() { return this.centerX; }
    public float getCenterY() { return this.centerY; }

    @Override
    public CopyableParam copy()
    {
        // Order must match the constructor: blend mode, bitmap, strength, centerX, centerY,
        // offset, gain.
        return new LensFlareParam(blendMode, bitmap, strength, centerX, centerY, offset, gain);
    }

    public LensFlareParam()
    {
    }

    public LensFlareParam(CLLensFlareFilter.BlendMode blendMode, Bitmap bitmap, float strength, float centerX, float centerY, float offset, float gain) {
        this.blendMode = blendMode;
        this.bitmap = bitmap;
        this.strength = strength;
        this.centerX = centerX;
        this.centerY = centerY;
        this.offset = offset;
        this.gain = gain;
    }
}
