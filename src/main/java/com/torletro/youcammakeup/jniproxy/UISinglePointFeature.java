/*
 * Read-only access to a one-point feature behind a handle. getPoint wraps the handle stored under
 * "point" in a new non-owning Shape, or returns null for 0, so freeing that Shape never frees the
 * point. delete() frees the feature record only when this wrapper owns it.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * A feature given by one point.
 */
public class UISinglePointFeature {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UISinglePointFeature(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public UISinglePointFeature() {
        this(UIVenusJNI.new_UISinglePointFeature(), true);
    }

    public static long getCPtr(UISinglePointFeature obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UISinglePointFeature(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public Shape getPoint() {
        long cPtr = UIVenusJNI.UISinglePointFeature_point_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
}
