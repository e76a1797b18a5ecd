/*
 * Wraps a native eye outline by its handle, with five Shape points (left, top, right, bottom and
 * center), each read and written through UIVenusJNI with the handle and this wrapper. The public
 * constructor makes and owns the native object, and delete or finalization frees it once.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Outline points of one eye.
 */
public class EyeShape {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected EyeShape(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public EyeShape() {
        this(UIVenusJNI.new_EyeShape(), true);
    }

    /**
     * Gives 0 for null, which is the handle FaceAlignmentData passes down for a null eye shape.
     */
    public static long getCPtr(EyeShape obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Only an owning wrapper frees its object, but the handle is zeroed either way, so a second
     * call or the later finalize does nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_EyeShape(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public void setLeft(Shape value) {
        UIVenusJNI.EyeShape_left_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    /**
     * Returns a new wrapper on each call that does not own the point, or null when native gives 0.
     */
    public Shape getLeft() {
        long cPtr = UIVenusJNI.EyeShape_left_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setTop(Shape value) {
        UIVenusJNI.EyeShape_top_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getTop() {
        long cPtr = UIVenusJNI.EyeShape_top_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setRight(Shape value) {
        UIVenusJNI.EyeShape_right_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getRight() {
        long cPtr = UIVenusJNI.EyeShape_right_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setBottom(Shape value) {
        UIVenusJNI.EyeShape_bottom_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getBottom() {
        long cPtr = UIVenusJNI.EyeShape_bottom_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    /**
     * The center point has its own native field, next to the other four.
     */
    public void setCenter(Shape value) {
        UIVenusJNI.EyeShape_center_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getCenter() {
        long cPtr = UIVenusJNI.EyeShape_center_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
}
