/*
 * Holds three floats, each defaulting to 1.0, as a copyable parameter. copy() passes them to the
 * three-argument constructor in declaration order, which gives a new setting with equal values.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public class Float3Settings implements CopyableParam {

    private float first = 1.0f;
    private float second = 1.0f;
    private float third = 1.0f;

    public Float3Settings() {
    }

    public float getThird() {
        return third;
    }

    public float getSecond() {
        return second;
    }

    public float getFirst() {
        return first;
    }

    @Override
    public CopyableParam copy() {
        return new Float3Settings(first, second, third);
    }

    public Float3Settings(float first, float second, float third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
