/*
 * Two float coordinates kept behind a handle, written and read through UIVenusJNI under the keys
 * "x" and "y". The public constructor owns a fresh record from new_UIPoint. The protected one
 * adopts a handle, as the corner getters of Shape do with cMemoryOwn false, and such a wrapper
 * never frees the record.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * A point handed to the native engine (float coordinates).
 */
public class UIPoint {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UIPoint(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public UIPoint() {
        this(UIVenusJNI.new_UIPoint(), true);
    }

    public static long getCPtr(UIPoint obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIPoint(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public void setX(float value) {
        UIVenusJNI.UIPoint_x_set(swigCPtr, this, value);
    }

    public float getX() {
        return UIVenusJNI.UIPoint_x_get(swigCPtr, this);
    }

    public void setY(float value) {
        UIVenusJNI.UIPoint_y_set(swigCPtr, this, value);
    }

    public float getY() {
        return UIVenusJNI.UIPoint_y_get(swigCPtr, this);
    }
}
