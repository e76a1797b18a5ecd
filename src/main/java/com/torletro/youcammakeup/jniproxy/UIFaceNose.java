/*
 * Gives access to the nose points kept behind a handle: four points that can be set and read, and
 * a tip that can only be read. Setters pass Shape.getCPtr of the argument, 0 for null. Getters
 * wrap the handle that comes back in a new non-owning Shape, or return null for 0, so freeing a
 * Shape read here never frees the nose record.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Points of the nose as detected by the engine.
 */
public class UIFaceNose {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UIFaceNose(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public UIFaceNose() {
        this(UIVenusJNI.new_UIFaceNose(), true);
    }

    public static long getCPtr(UIFaceNose obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIFaceNose(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Only the Shape's handle is passed on, under the key "left"; the caller's Shape keeps its
     * ownership flag and stays the caller's to delete.
     */
    public void setLeft(Shape value) {
        UIVenusJNI.UIFaceNose_left_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getLeft() {
        long cPtr = UIVenusJNI.UIFaceNose_left_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setTop(Shape value) {
        UIVenusJNI.UIFaceNose_top_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getTop() {
        long cPtr = UIVenusJNI.UIFaceNose_top_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setRight(Shape value) {
        UIVenusJNI.UIFaceNose_right_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getRight() {
        long cPtr = UIVenusJNI.UIFaceNose_right_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setBottom(Shape value) {
        UIVenusJNI.UIFaceNose_bottom_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getBottom() {
        long cPtr = UIVenusJNI.UIFaceNose_bottom_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    /**
     * No setTip pairs with this getter: UIVenusJNI reads "tip" for a nose but has no method that
     * writes it.
     */
    public Shape getTip() {
        long cPtr = UIVenusJNI.UIFaceNose_tip_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
}
