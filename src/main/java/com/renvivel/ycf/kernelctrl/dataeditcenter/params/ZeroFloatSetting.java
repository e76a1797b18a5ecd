/*
 * Holds one float that defaults to 0.0 as a copyable parameter, and copy() returns a new instance
 * with the current value.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public class ZeroFloatSetting implements CopyableParam {

    private float value = 0.0f;

    public ZeroFloatSetting() {
    }

    public float getValue() {
        return value;
    }

    @Override
    public CopyableParam copy() {
        return new ZeroFloatSetting(value);
    }

    public ZeroFloatSetting(float value) {
        this.value = value;
    }
}
