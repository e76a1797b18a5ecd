/*
 * Wraps a native transform whose only exposed value is a float scale, read and written through
 * UIVenusJNI on each call. Both public constructors create a native object owned by the new
 * wrapper: one starts empty, the other is built from another transform's handle.
 */
package com.torletro.youcammakeup.jniproxy;

public class UITransform {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;
    public float getScale() {
        return UIVenusJNI.UITransform_getScale(swigCPtr, this);
    }
    public void setScale(float value) {
        UIVenusJNI.UITransform_setScale(swigCPtr, this, value);
    }
    public UITransform() {
        this(UIVenusJNI.new_UITransform__SWIG_0(), true);
    }
    /**
     * other's handle goes through getCPtr, which yields 0 for null.
     */
    public UITransform(UITransform other) {
        this(UIVenusJNI.new_UITransform__SWIG_1(UITransform.getCPtr(other), other), true);
    }
    protected UITransform(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }
    protected static long getCPtr(UITransform obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
    public synchronized void releaseNative() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UITransform(swigCPtr);
            }
            swigCPtr = 0;
        }
    }
    @Override
    protected void finalize() {
        releaseNative();
    }
}
