/*
 * Wraps a native mouth record of sixteen Shape slots: two corners, two top and two bottom lip
 * entries, and ten interp entries on the left and right. Each slot has a setter that passes this
 * record's handle plus the Shape's handle to UIVenusJNI, and a getter that wraps the returned
 * handle in a Shape with ownership false, or returns null for 0. The public constructor creates
 * and owns a fresh native record, while the protected one adopts a given handle with the given
 * ownership.
 */
package com.torletro.youcammakeup.jniproxy;

public class UIFaceMouth {
    /**
     * True when this wrapper must delete the native record on release; it is cleared before the
     * delete so the delete happens at most once.
     */
    protected transient boolean swigCMemOwn;
    /**
     * Native address of the record, set to 0 on release; transient, so default Java serialization
     * skips the raw address.
     */
    private transient long swigCPtr;
    public UIFaceMouth() {
        // Ownership true: this object is the one whose releaseNative deletes the new record.
        this(UIVenusJNI.new_UIFaceMouth__SWIG_0(), true);
    }
    protected UIFaceMouth(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }
    protected static long getCPtr(UIFaceMouth obj) {
        // Lets other wrappers pass a UIFaceMouth argument as a raw handle; a null argument maps to
        // 0.
        return (obj == null) ? 0 : obj.swigCPtr;
    }
    /**
     * Synchronized so that a manual call and the finalizer thread cannot both see the owned flag
     * set and delete twice; a second call finds swigCPtr already 0 and does nothing.
     */
    public synchronized void releaseNative() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIFaceMouth(swigCPtr);
            }
            swigCPtr = 0;
        }
    }
    /**
     * Runs when the collector reclaims this object, at no fixed time; call releaseNative directly
     * to free the record promptly.
     */
    @Override
    protected void finalize() {
        releaseNative();
    }
    /**
     * Passing this alongside swigCPtr keeps the wrapper reachable for the whole native call, so
     * finalize cannot release the handle in the middle of it.
     */
    public void setLeftCorner(Shape value) {
        UIVenusJNI.UIFaceMouth_leftCorner_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    /**
     * Each call builds a new Shape object even for the same handle, so two results compare false
     * with == and must be compared by content.
     */
    public Shape getLeftCorner() {
        long cPtr = UIVenusJNI.UIFaceMouth_leftCorner_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setRightCorner(Shape value) {
        UIVenusJNI.UIFaceMouth_rightCorner_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getRightCorner() {
        long cPtr = UIVenusJNI.UIFaceMouth_rightCorner_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setTopLip1(Shape value) {
        UIVenusJNI.UIFaceMouth_topLip1_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getTopLip1() {
        long cPtr = UIVenusJNI.UIFaceMouth_topLip1_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setTopLip2(Shape value) {
        UIVenusJNI.UIFaceMouth_topLip2_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getTopLip2() {
        long cPtr = UIVenusJNI.UIFaceMouth_topLip2_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setBottomLip1(Shape value) {
        UIVenusJNI.UIFaceMouth_bottomLip1_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getBottomLip1() {
        long cPtr = UIVenusJNI.UIFaceMouth_bottomLip1_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setBottomLip2(Shape value) {
        UIVenusJNI.UIFaceMouth_bottomLip2_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getBottomLip2() {
        long cPtr = UIVenusJNI.UIFaceMouth_bottomLip2_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    /**
     * The ten interp slots from here on follow the same set and get pattern, and each pair uses
     * its own UIVenusJNI entry points, so a new slot needs both native calls.
     */
    public void setInterpTopLeft(Shape value) {
        UIVenusJNI.UIFaceMouth_interpTopLeft_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getInterpTopLeft() {
        long cPtr = UIVenusJNI.UIFaceMouth_interpTopLeft_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setInterpBottomLeft(Shape value) {
        UIVenusJNI.UIFaceMouth_interpBottomLeft_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getInterpBottomLeft() {
        long cPtr = UIVenusJNI.UIFaceMouth_interpBottomLeft_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setInterpInnerLeft(Shape value) {
        UIVenusJNI.UIFaceMouth_interpInnerLeft_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getInterpInnerLeft() {
        long cPtr = UIVenusJNI.UIFaceMouth_interpInnerLeft_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setInterpUpperLeft(Shape value) {
        UIVenusJNI.UIFaceMouth_interpUpperLeft_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getInterpUpperLeft() {
        long cPtr = UIVenusJNI.UIFaceMouth_interpUpperLeft_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setInterpTopRight(Shape value) {
        UIVenusJNI.UIFaceMouth_interpTopRight_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getInterpTopRight() {
        long cPtr = UIVenusJNI.UIFaceMouth_interpTopRight_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setInterpBottomRight(Shape value) {
        UIVenusJNI.UIFaceMouth_interpBottomRight_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getInterpBottomRight() {
        long cPtr = UIVenusJNI.UIFaceMouth_interpBottomRight_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setInterpInnerRight(Shape value) {
        UIVenusJNI.UIFaceMouth_interpInnerRight_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getInterpInnerRight() {
        long cPtr = UIVenusJNI.UIFaceMouth_interpInnerRight_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setInterpUpperRight(Shape value) {
        UIVenusJNI.UIFaceMouth_interpUpperRight_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getInterpUpperRight() {
        long cPtr = UIVenusJNI.UIFaceMouth_interpUpperRight_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setInterpLowerLeft(Shape value) {
        UIVenusJNI.UIFaceMouth_interpLowerLeft_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getInterpLowerLeft() {
        long cPtr = UIVenusJNI.UIFaceMouth_interpLowerLeft_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setInterpLowerRight(Shape value) {
        UIVenusJNI.UIFaceMouth_interpLowerRight_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getInterpLowerRight() {
        long cPtr = UIVenusJNI.UIFaceMouth_interpLowerRight_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
}
