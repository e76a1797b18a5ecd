/*
 * Gives access to the points of one eye kept behind a handle: four points that can be set and
 * read, and a center that can only be read. Setters pass Shape.getCPtr of the argument, which is 0
 * for null. Getters wrap the returned handle in a new Shape with cMemoryOwn false, or return null
 * for handle 0, so a Shape read from here never frees the record behind it.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Points of one eye as detected by the engine.
 */
public class UIFaceEye {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UIFaceEye(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public UIFaceEye() {
        this(UIVenusJNI.new_UIFaceEye(), true);
    }

    public static long getCPtr(UIFaceEye obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIFaceEye(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * The setter and getter meet only through the key "left" used by UIFaceEye_left_set and
     * UIFaceEye_left_get. The Shape passed stays owned by the caller, since only its handle is
     * handed on.
     */
    public void setLeft(Shape value) {
        UIVenusJNI.UIFaceEye_left_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getLeft() {
        long cPtr = UIVenusJNI.UIFaceEye_left_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setTop(Shape value) {
        UIVenusJNI.UIFaceEye_top_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getTop() {
        long cPtr = UIVenusJNI.UIFaceEye_top_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setRight(Shape value) {
        UIVenusJNI.UIFaceEye_right_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getRight() {
        long cPtr = UIVenusJNI.UIFaceEye_right_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public void setBottom(Shape value) {
        UIVenusJNI.UIFaceEye_bottom_set(swigCPtr, this, Shape.getCPtr(value), value);
    }

    public Shape getBottom() {
        long cPtr = UIVenusJNI.UIFaceEye_bottom_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    /**
     * No setter exists for the center: UIVenusJNI has no UIFaceEye_center_set, so this point is
     * only ever read, under the key "center".
     */
    public Shape getCenter() {
        long cPtr = UIVenusJNI.UIFaceEye_center_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
}
