/*
 * Holds one exposure float, defaulting to 0 through the no-argument constructor; copy() passes the
 * value to a new instance that shares nothing.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public class ExposureParam implements CopyableParam
{
    private float value = 0.0f;

    public float getValue()
    {
        return this.value;
    }

    @Override
    public CopyableParam copy()
    {
        return new ExposureParam(value);
    }

    public ExposureParam()
    {
    }

    public ExposureParam(float value)
    {
        this.value = value;
    }
}
