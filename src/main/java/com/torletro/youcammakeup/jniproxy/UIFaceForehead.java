/*
 * Wraps a native forehead record made of three Shape slots (left, middle, right), reached through
 * the handle in swigCPtr. Each setter hands this handle, this object and the Shape's handle to
 * UIVenusJNI, and each getter wraps the handle that comes back. The only constructor is protected,
 * so instances are built from an existing handle by code in this package or by a subclass.
 * releaseNative and finalize use swigCMemOwn to decide whether the native side is deleted.
 */
package com.torletro.youcammakeup.jniproxy;

public class UIFaceForehead {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;
    protected UIFaceForehead(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }
    protected static long getCPtr(UIFaceForehead obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
    public synchronized void releaseNative() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIFaceForehead(swigCPtr);
            }
            swigCPtr = 0;
        }
    }
    @Override
    protected void finalize() {
        releaseNative();
    }
    public void setLeft(Shape value) {
        UIVenusJNI.UIFaceForehead_left_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getLeft() {
        long cPtr = UIVenusJNI.UIFaceForehead_left_get(swigCPtr, this);
        // A zero handle becomes null; any other handle is wrapped with ownership flag false,
        // unlike the owning wrappers that other constructors build with true.
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setMiddle(Shape value) {
        UIVenusJNI.UIFaceForehead_middle_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getMiddle() {
        long cPtr = UIVenusJNI.UIFaceForehead_middle_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
    public void setRight(Shape value) {
        UIVenusJNI.UIFaceForehead_right_set(swigCPtr, this, Shape.getCPtr(value), value);
    }
    public Shape getRight() {
        long cPtr = UIVenusJNI.UIFaceForehead_right_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
}
