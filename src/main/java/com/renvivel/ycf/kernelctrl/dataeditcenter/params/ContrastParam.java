/*
 * Holds one contrast float, defaulting to 0; copy() builds a new instance with the same value, so
 * the two never share state.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public class ContrastParam implements CopyableParam
{
    private float value = 0.0f;

    public float getValue()
    {
        return this.value;
    }

    @Override
    public CopyableParam copy()
    {
        return new ContrastParam(value);
    }

    public ContrastParam()
    {
    }

    public ContrastParam(float value)
    {
        this.value = value;
    }
}
