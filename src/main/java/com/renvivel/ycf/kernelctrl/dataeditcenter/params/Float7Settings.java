/*
 * Holds seven floats as a copyable parameter. copy() builds a new instance through the
 * seven-argument constructor, whose parameter order matches the field order, so reordering either
 * one would silently swap values.
 */
package com.renvivel.ycf.kernelctrl.dataeditcenter.params;

public class Float7Settings implements CopyableParam {

    /**
     * first defaults to 1.0 and the other six to 0.5. Only the no-argument constructor keeps
     * these, since the full constructor overwrites all seven.
     */
    private float first = 1.0f;
    private float second = 0.5f;
    private float third = 0.5f;
    private float fourth = 0.5f;
    private float fifth = 0.5f;
    private float sixth = 0.5f;
    private float seventh = 0.5f;

    public Float7Settings() {
    }

    public float getFirst() {
        return first;
    }

    public float getFourth() {
        return fourth;
    }

    public float getThird() {
        return third;
    }

    public float getSecond() {
        return second;
    }

    public float getSeventh() {
        return seventh;
    }

    public float getSixth() {
        return sixth;
    }

    public float getFifth() {
        return fifth;
    }

    @Override
    public CopyableParam copy() {
        return new Float7Settings(first, second, third, fourth, fifth, sixth, seventh);
    }

    public Float7Settings(float first, float second, float third, float fourth, float fifth, float sixth, float seventh) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
    }
}
