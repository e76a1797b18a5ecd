/*
 * Wraps a native face point by its handle; its one field, a Shape, is read and written through
 * UIVenusJNI. The public constructor owns the native object, which delete or finalization frees
 * once.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * A single face point.
 */
public class FacePoint {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected FacePoint(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public FacePoint() {
        this(UIVenusJNI.new_FacePoint(), true);
    }

    public static long getCPtr(FacePoint obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_FacePoint(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public void setPoint(Shape value) {
        UIVenusJNI.FacePoint_point_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    /**
     * Each call returns a new Shape wrapper that does not own the handle, or null for 0.
     */
    public Shape getPoint() {
        long cPtr = UIVenusJNI.FacePoint_point_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
}
