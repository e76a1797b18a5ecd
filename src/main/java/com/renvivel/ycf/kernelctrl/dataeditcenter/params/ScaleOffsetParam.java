/*
 * Holds a scale defaulting to 1 and an offset defaulting to 0 through the no-argument constructor;
 * copy() passes both, scale first, to a new instance that shares nothing.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

// scale and bias
public class ScaleOffsetParam implements CopyableParam
{
    private float scale = 1.0f;
    private float offset = 0.0f;

    public float getScale()
    {
        return this.scale;
    }

    public float getOffset()
    {
        return this.offset;
    }

    @Override
    public CopyableParam copy()
    {
        return new ScaleOffsetParam(scale, offset);
    }
    public ScaleOffsetParam()
    {
    }

    public ScaleOffsetParam(float scale, float offset)
    {
        this.scale = scale;
        this.offset = offset;
    }
}
