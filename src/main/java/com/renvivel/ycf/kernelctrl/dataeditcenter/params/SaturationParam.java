/*
 * Holds one saturation float; unlike the contrast, exposure and hue params it defaults to 1, not
 * 0, and copy() passes it to a new instance.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public class SaturationParam implements CopyableParam
{
    private float value = 1.0f;

    public float getValue()
    {
        return this.value;
    }

    @Override
    public CopyableParam copy()
    {
        return new SaturationParam(value);
    }

    public SaturationParam()
    {
    }

    public SaturationParam(float value)
    {
        this.value = value;
    }
}
