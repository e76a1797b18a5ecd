/*
 * Wraps a native eyebrow outline by its handle, with four Shape points (left, top, right and
 * bottom), each read and written through UIVenusJNI. A wrapper from the public constructor owns
 * its native object, and delete or finalization frees it once.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Outline points of the eyebrows.
 */
public class BrowShape {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected BrowShape(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public BrowShape() {
        this(UIVenusJNI.new_BrowShape(), true);
    }

    public static long getCPtr(BrowShape obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * The owner flag drops before the native free and the handle is zeroed after, so later calls,
     * the one from finalize too, do nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_BrowShape(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * A null value goes down to native code as handle 0.
     */
    public void setLeft(Shape value) {
        UIVenusJNI.BrowShape_left_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    /**
     * Each call builds a new Shape wrapper that does not own the handle, so deleting it never
     * frees the point; a 0 from native gives null.
     */
    public Shape getLeft() {
        long cPtr = UIVenusJNI.BrowShape_left_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setTop(Shape value) {
        UIVenusJNI.BrowShape_top_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getTop() {
        long cPtr = UIVenusJNI.BrowShape_top_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setRight(Shape value) {
        UIVenusJNI.BrowShape_right_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getRight() {
        long cPtr = UIVenusJNI.BrowShape_right_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setBottom(Shape value) {
        UIVenusJNI.BrowShape_bottom_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getBottom() {
        long cPtr = UIVenusJNI.BrowShape_bottom_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
}
