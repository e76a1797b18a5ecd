/*
 * Wraps a native eye outline of four points, left, top, right and bottom, under an owned handle
 * from new_UIFaceEye. Each setter hands a UIFacePoint by handle to the matching native field
 * setter. The filled outline can then be passed to the FaceEffectInfo constructor, which takes its
 * handle.
 */
package com.torletro.youperfect.jniproxy;

/**
 * Wrapper around the native UIFaceEye struct: the four outline points of an eye effect.
 */
public class FaceEffectParams {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected FaceEffectParams(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(FaceEffectParams obj) {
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
     * Creates an owned native outline. Its points keep whatever the native constructor sets until
     * the setters run.
     */
    public FaceEffectParams() {
        this(UIVenusJNI.new_UIFaceEye(), true);
    }

    /**
     * A null point is passed as handle 0. The same holds for the top, right and bottom setters.
     */
    public void setLeftPoint(UIFacePoint point) {
        UIVenusJNI.UIFaceEye_left_set(swigCPtr, this, UIFacePoint.getCPtr(point), point);
    }

    public void setTopPoint(UIFacePoint point) {
        UIVenusJNI.UIFaceEye_top_set(swigCPtr, this, UIFacePoint.getCPtr(point), point);
    }

    public void setRightPoint(UIFacePoint point) {
        UIVenusJNI.UIFaceEye_right_set(swigCPtr, this, UIFacePoint.getCPtr(point), point);
    }

    public void setBottomPoint(UIFacePoint point) {
        UIVenusJNI.UIFaceEye_bottom_set(swigCPtr, this, UIFacePoint.getCPtr(point), point);
    }
}
