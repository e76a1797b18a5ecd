package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

/**
 * The constructor requires a non-null array, and copy() passes the held array to it when one is set.
 */
public class FloatArrayParam implements CopyableParam
{
    private float[] values;

    public float[] getValues()
    {
        return values;
    }

    @Override
    public CopyableParam copy()
    {
        return values == null ? new FloatArrayParam() : new FloatArrayParam(values);
    }

    public FloatArrayParam()
    {
    }

    public FloatArrayParam(float[] values)
    {
        // The array is copied element by element, so later writes to the caller's array do not
        // reach this instance.
        this.values = new float[values.length];
        System.arraycopy(values, 0, this.values, 0, values.length);
    }
}
