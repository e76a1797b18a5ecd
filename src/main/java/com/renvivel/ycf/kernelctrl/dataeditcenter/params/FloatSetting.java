/*
 * Holds one float, default 1.0, as a copyable parameter, and copy() returns a new instance
 * carrying the same value.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public class FloatSetting implements CopyableParam {

    private float value = 1.0f;

    public FloatSetting() {
    }

    public float getValue() {
        return value;
    }

    @Override
    public CopyableParam copy() {
        return new FloatSetting(value);
    }

    public FloatSetting(float value) {
        this.value = value;
    }
}
