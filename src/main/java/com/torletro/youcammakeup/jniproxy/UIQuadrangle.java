/*
 * Write-only access to a four-point region behind a handle. Each setter passes the UIPoint's
 * handle, or 0 for null, to UIVenusJNI under "left", "upper", "right" or "lower", and no getter
 * reads them back. The wrapper frees the record in delete() only when it owns it, as after the
 * public constructor.
 */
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

    /**
     * Only the point's handle is recorded; the UIPoint keeps its ownership flag.
     */
    public void setLeft(UIPoint value) {
        UIVenusJNI.UIQuadrangle_left_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }

    public void setUpper(UIPoint value) {
        UIVenusJNI.UIQuadrangle_upper_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }

    public void setRight(UIPoint value) {
        UIVenusJNI.UIQuadrangle_right_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }

    public void setLower(UIPoint value) {
        UIVenusJNI.UIQuadrangle_lower_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }
}
