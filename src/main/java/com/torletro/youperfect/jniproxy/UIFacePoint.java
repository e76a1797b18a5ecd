/*
 * Wraps a native face point with writable x and y under a handle. The public constructor creates
 * an owned point, and the setters write straight into the native struct. delete or finalize frees
 * it once.
 */
package com.torletro.youperfect.jniproxy;

/**
 * Wrapper around a native face point.
 */
public class UIFacePoint {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UIFacePoint(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(UIFacePoint obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIFacePoint(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public UIFacePoint() {
        this(UIVenusJNI.new_UIFacePoint(), true);
    }

    /**
     * There are no getters. The values live only on the native side and reach effects when the
     * point is passed by handle, for example to FaceEffectParams.setLeftPoint.
     */
    public void setX(float value) {
        UIVenusJNI.UIFacePoint_x_set(swigCPtr, this, value);
    }

    public void setY(float value) {
        UIVenusJNI.UIFacePoint_y_set(swigCPtr, this, value);
    }
}
