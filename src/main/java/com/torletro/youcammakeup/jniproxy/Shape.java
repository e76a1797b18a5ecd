/*
 * Wraps one point record held behind a long handle. The public constructor asks new_Shape for a
 * fresh handle and owns it; the protected one adopts a handle with whatever ownership the caller
 * states. Every accessor passes the handle and this wrapper to UIVenusJNI. The four corner getters
 * hand back new non-owning UIPoint wrappers, or null for handle 0. delete(), called directly or
 * from finalize(), frees the record only when this wrapper owns it.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * A point of a face feature as the native engine stores it.
 */
public class Shape {
    /**
     * Set only for a wrapper that must free its handle. delete() clears it before calling
     * delete_Shape, so the record is freed at most once even when delete() runs again from
     * finalize().
     */
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected Shape(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public Shape() {
        this(UIVenusJNI.new_Shape(), true);
    }

    public static long getCPtr(Shape obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Synchronized so that an explicit call and the finalizer thread cannot both see a non-zero
     * handle and free it twice. Afterwards the handle is 0, and any accessor passes 0 to
     * UIVenusJNI.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_Shape(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public void setX(float value) {
        UIVenusJNI.Shape_x_set(swigCPtr, this, value);
    }

    public float getX() {
        return UIVenusJNI.Shape_x_get(swigCPtr, this);
    }

    public void setY(float value) {
        UIVenusJNI.Shape_y_set(swigCPtr, this, value);
    }

    public float getY() {
        return UIVenusJNI.Shape_y_get(swigCPtr, this);
    }

    public void setTopLeft(UIPoint value) {
        UIVenusJNI.Shape_topLeft_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }

    public UIPoint getTopLeft() {
        long cPtr = UIVenusJNI.Shape_topLeft_get(swigCPtr, this);
        // A new wrapper is made on each call, with cMemoryOwn false. Deleting or finalizing it
        // only zeroes its own handle and never frees the corner record.
        return (cPtr == 0) ? null : new UIPoint(cPtr, false);
    }

    public void setTopRight(UIPoint value) {
        UIVenusJNI.Shape_topRight_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }

    public UIPoint getTopRight() {
        long cPtr = UIVenusJNI.Shape_topRight_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UIPoint(cPtr, false);
    }

    public void setBottomLeft(UIPoint value) {
        UIVenusJNI.Shape_bottomLeft_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }

    public UIPoint getBottomLeft() {
        long cPtr = UIVenusJNI.Shape_bottomLeft_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UIPoint(cPtr, false);
    }

    public void setBottomRight(UIPoint value) {
        UIVenusJNI.Shape_bottomRight_set(swigCPtr, this, UIPoint.getCPtr(value), value);
    }

    public UIPoint getBottomRight() {
        long cPtr = UIVenusJNI.Shape_bottomRight_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UIPoint(cPtr, false);
    }
}
