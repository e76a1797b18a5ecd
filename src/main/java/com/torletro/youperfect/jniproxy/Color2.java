/*
 * Holds a native colour through a handle. Both constructors create an owned colour via UIVenusJNI,
 * either the default one or one built from red, green and blue. delete or finalize frees it with
 * delete_Color once.
 */
package com.torletro.youperfect.jniproxy;

/**
 * Wrapper around the native Color struct (red, green, blue).
 */
public class Color2 {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected Color2(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(Color2 obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_Color(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public Color2() {
        this(UIVenusJNI.new_Color__SWIG_0(), true);
    }

    /**
     * The three channels go to the native constructor unchanged, and no range check is made on the
     * Java side.
     */
    public Color2(int red, int green, int blue) {
        this(UIVenusJNI.new_Color__SWIG_1(red, green, blue), true);
    }
}
