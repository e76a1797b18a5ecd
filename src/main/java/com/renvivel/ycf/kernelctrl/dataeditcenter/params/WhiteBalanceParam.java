/*
 * Holds a temperature, default 5000, and a tint, default 0, through the no-argument constructor;
 * copy() passes both, temperature first, to a new, independent instance.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public class WhiteBalanceParam implements CopyableParam
{
    private float temperature = 5000;
    private float tint        = 0;

    public float getTemperature()
    {
        return temperature;
    }

    public float getTint()
    {
        return tint;
    }

    @Override
    public CopyableParam copy()
    {
        return new WhiteBalanceParam(temperature, tint);
    }

    public WhiteBalanceParam()
    {
    }

    public WhiteBalanceParam(float temperature, float tint)
    {
        this.temperature = temperature;
        this.tint = tint;
    }
}
