/*
 * Holds eleven float values as plain Java fields with no native handle, so there is nothing to
 * delete. Each field is 0 until set, and its getter returns it unchanged.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The eleven landmark values of one detected face, copied from a face detection result.
 */
public class FaceLandmarks {
    /**
     * No range is checked or kept; any float, NaN included, is stored as given.
     */
    private float value1;
    private float value2;
    private float value3;
    private float value4;
    private float value5;
    private float value6;
    private float value7;
    private float value8;
    private float value9;
    private float value10;
    private float value11;

    /**
     * Getters and setters pair by number, value1 through value11, and the fields have no link to
     * one another.
     */
    public float getValue1() {
        return value1;
    }

    public void setValue1(float value) {
        this.value1 = value;
    }

    public float getValue2() {
        return value2;
    }

    public void setValue2(float value) {
        this.value2 = value;
    }

    public float getValue3() {
        return value3;
    }

    public void setValue3(float value) {
        this.value3 = value;
    }

    public float getValue4() {
        return value4;
    }

    public void setValue4(float value) {
        this.value4 = value;
    }

    public float getValue5() {
        return value5;
    }

    public void setValue5(float value) {
        this.value5 = value;
    }

    public float getValue6() {
        return value6;
    }

    public void setValue6(float value) {
        this.value6 = value;
    }

    public float getValue7() {
        return value7;
    }

    public void setValue7(float value) {
        this.value7 = value;
    }

    public float getValue8() {
        return value8;
    }

    public void setValue8(float value) {
        this.value8 = value;
    }

    public float getValue9() {
        return value9;
    }

    public void setValue9(float value) {
        this.value9 = value;
    }

    public float getValue10() {
        return value10;
    }

    public void setValue10(float value) {
        this.value10 = value;
    }

    /**
     * value11 is the last field, and there is no array view or count to loop over.
     */
    public float getValue11() {
        return value11;
    }

    public void setValue11(float value) {
        this.value11 = value;
    }
}
