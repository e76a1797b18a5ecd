/*
 * Holds five curve floats and an optional float array as a copyable edit parameter. copy() feeds
 * every field back through the full constructor, which makes a new array, so copies never share
 * one.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public class CurveSettings implements CopyableParam {

    /**
     * This works out to 0.375 (0.5 * 3 / 4), while the other four scalars default to 0.
     */
    private float first = 0.5f * 3 / 4;
    private float second = 0.0f;
    private float third = 0.0f;
    private float fourth = 0.0f;
    private float fifth = 0.0f;
    private float[] values;

    public CurveSettings() {
    }

    public float getFourth() {
        return fourth;
    }

    public float[] getValues() {
        return values;
    }

    public float getFifth() {
        return fifth;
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
        return new CurveSettings(first, second, third, fourth, fifth, values);
    }

    public CurveSettings(float first, float second, float third, float fourth, float fifth, float[] values) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        // A null array stays null rather than being duplicated, and getValues then returns null.
        if (values != null) {
            this.values = new float[values.length];
            System.arraycopy(values, 0, this.values, 0, values.length);
        }
    }
}
