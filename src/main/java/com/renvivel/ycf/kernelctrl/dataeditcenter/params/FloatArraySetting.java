/*
 * Holds a float array as a copyable parameter and stores its own new array on construction.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public class FloatArraySetting implements CopyableParam {

    private float[] values;

    public FloatArraySetting() {
    }

    public float[] getValues() {
        return values;
    }

    @Override
    public CopyableParam copy() {
        // A null array goes to the no-argument constructor because the array constructor reads
        // array.length and would throw NullPointerException.
        return values == null ? new FloatArraySetting() : new FloatArraySetting(values);
    }

    public FloatArraySetting(float[] array) {
        values = new float[array.length];
        System.arraycopy(array, 0, values, 0, array.length);
    }
}
