/*
 * Wraps a native struct holding a segment's top and bottom Shapes; each accessor forwards this
 * wrapper's pointer to UIVenusJNI, and the struct is freed only by the wrapper that created it.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * A segment given by its top and bottom points.
 */
public class LineSegment {
    /**
     * Set only when the public constructor allocated the struct; delete clears it first so the
     * struct is freed once.
     */
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected LineSegment(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public LineSegment() {
        this(UIVenusJNI.new_LineSegment(), true);
    }

    public static long getCPtr(LineSegment obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_LineSegment(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public void setTop(Shape value) {
        UIVenusJNI.LineSegment_top_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getTop() {
        long cPtr = UIVenusJNI.LineSegment_top_get(swigCPtr, this);
        // The returned Shape does not own its memory, so deleting or finalizing it frees nothing;
        // a 0 pointer gives null.
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setBottom(Shape value) {
        UIVenusJNI.LineSegment_bottom_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getBottom() {
        long cPtr = UIVenusJNI.LineSegment_bottom_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
}
