/*
 * Java handle to a native face-feature record, kept as a raw pointer plus a flag for whether this
 * object owns that memory. Each getter asks native code for one of five points and wraps the
 * pointer it gets back in a Shape. Each setter passes both the Shape's pointer and the Shape
 * itself. delete frees the record at most once and then zeroes the pointer; finalize calls delete.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The four corner points and the center of a face feature.
 */
public class AlignmentData {
    /**
     * Cleared before the native free, so a second delete frees nothing.
     */
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected AlignmentData(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public AlignmentData() {
        this(UIVenusJNI.new_AlignmentData(), true);
    }

    public static long getCPtr(AlignmentData obj) {
        // A null object yields pointer 0.
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_AlignmentData(swigCPtr);
            }
            // Zeroed even when not owned, so calls made after delete pass 0 to native code.
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public void setLeft(Shape value) {
        UIVenusJNI.AlignmentData_left_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getLeft() {
        long cPtr = UIVenusJNI.AlignmentData_left_get(swigCPtr, this);
        // A pointer of 0 becomes null; otherwise the Shape is made with ownership false, so
        // deleting it never frees this memory.
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setTop(Shape value) {
        UIVenusJNI.AlignmentData_top_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getTop() {
        long cPtr = UIVenusJNI.AlignmentData_top_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setRight(Shape value) {
        UIVenusJNI.AlignmentData_right_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getRight() {
        long cPtr = UIVenusJNI.AlignmentData_right_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setBottom(Shape value) {
        UIVenusJNI.AlignmentData_bottom_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getBottom() {
        long cPtr = UIVenusJNI.AlignmentData_bottom_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setCenter(Shape value) {
        UIVenusJNI.AlignmentData_center_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getCenter() {
        long cPtr = UIVenusJNI.AlignmentData_center_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
}
