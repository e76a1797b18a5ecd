/*
 * Holds an owned or borrowed handle to a three-point curve record that can only be written. Each
 * setter hands UIVenusJNI the raw handle of the given UIPoint, taken through UIPoint.getCPtr so
 * that a null point passes 0. No getter reads the points back.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Start, middle and end points of a curve.
 */
public class UICurvePoints {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UICurvePoints(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public UICurvePoints() {
        this(UIVenusJNI.new_UICurvePoints(), true);
    }

    public static long getCPtr(UICurvePoints obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UICurvePoints(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * UIVenusJNI ignores the wrapper argument and records only the point's handle, so the
     * UIPoint's own ownership flag is left as it was.
     */
    public void setStart(UIPoint value) {
        UIVenusJNI.UICurvePoints_start_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }

    public void setMiddle(UIPoint value) {
        UIVenusJNI.UICurvePoints_middle_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }

    public void setEnd(UIPoint value) {
        UIVenusJNI.UICurvePoints_end_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }
}
