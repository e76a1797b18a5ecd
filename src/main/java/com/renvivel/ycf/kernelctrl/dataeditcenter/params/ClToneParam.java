package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

/**
 * The tone adjustment in one filter (the CL tone filter): exposure, highlights, shadows and
 * contrast as the tone panel's sliders set them. copy() returns an independent instance.
 */
public class ClToneParam implements CopyableParam
{
    private final float exposure;
    private final float highlight;
    private final float shadow;
    private final float contrast;

    public ClToneParam(float exposure, float highlight, float shadow, float contrast)
    {
        this.exposure = exposure;
        this.highlight = highlight;
        this.shadow = shadow;
        this.contrast = contrast;
    }

    public float getExposure()
    {
        return exposure;
    }

    public float getHighlight()
    {
        return highlight;
    }

    public float getShadow()
    {
        return shadow;
    }

    public float getContrast()
    {
        return contrast;
    }

    @Override
    public CopyableParam copy()
    {
        return new ClToneParam(exposure, highlight, shadow, contrast);
    }
}
