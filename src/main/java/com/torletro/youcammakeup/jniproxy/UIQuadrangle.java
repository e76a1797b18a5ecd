package com.torletro.youcammakeup.jniproxy;

/**
 * Four points of a quadrangle region.
 */
public class UIQuadrangle {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UIQuadrangle(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public UIQuadrangle() {
        this(UIVenusJNI.new_UIQuadrangle(), true);
    }

    public static long getCPtr(UIQuadrangle obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public static long getPointer(UIQuadrangle obj) {
        return getCPtr(obj);
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIQuadrangle(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public void setLeft(UIPoint value) {
        UIVenusJNI.UIQuadrangle_left_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }

    public UIPoint getLeft() {
        long cPtr = UIVenusJNI.UIQuadrangle_left_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UIPoint(cPtr, false);
    }

    public void setUpper(UIPoint value) {
        UIVenusJNI.UIQuadrangle_upper_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }

    public UIPoint getUpper() {
        long cPtr = UIVenusJNI.UIQuadrangle_upper_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UIPoint(cPtr, false);
    }

    public void setRight(UIPoint value) {
        UIVenusJNI.UIQuadrangle_right_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }

    public UIPoint getRight() {
        long cPtr = UIVenusJNI.UIQuadrangle_right_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UIPoint(cPtr, false);
    }

    public void setLower(UIPoint value) {
        UIVenusJNI.UIQuadrangle_lower_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }

    public UIPoint getLower() {
        long cPtr = UIVenusJNI.UIQuadrangle_lower_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UIPoint(cPtr, false);
    }
}
