package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

/**
 * The highlights and shadows of the tone panel (1.0 each leaves the image as it is). copy()
 * returns an independent instance.
 */
public class HighlightShadowParam implements CopyableParam
{
    private final float highlight;
    private final float shadow;

    public HighlightShadowParam(float highlight, float shadow)
    {
        this.highlight = highlight;
        this.shadow = shadow;
    }

    public float getHighlight()
    {
        return highlight;
    }

    public float getShadow()
    {
        return shadow;
    }

    @Override
    public CopyableParam copy()
    {
        return new HighlightShadowParam(highlight, shadow);
    }
}
