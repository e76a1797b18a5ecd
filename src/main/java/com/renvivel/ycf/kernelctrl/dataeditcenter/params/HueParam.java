/*
 * Holds one hue float, 0 by default; copy() makes an independent instance with the same value.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public class HueParam implements CopyableParam
{
    private float value = 0.0f;

    public float getValue() {
        return value;
    }

    @Override
    public CopyableParam copy()
    {
        return new HueParam(value);
    }

    public HueParam()
    {
    }

    public HueParam(float value)
    {
        this.value = value;
    }
}
