/*
 * Holds a native double-eyelid parameter block through a handle. The public constructor passes the
 * on/off flag, the eye points, the colour and the intensity to UIVenusJNI and owns the result.
 * delete or finalize frees it with delete_DoubleEyelidsParameter.
 */
package com.torletro.youperfect.jniproxy;

/**
 * Wrapper around the native DoubleEyelidsParameter: on/off, the eye points, the colour and the intensity.
 */
public class FaceEffectInfo {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected FaceEffectInfo(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(FaceEffectInfo obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_DoubleEyelidsParameter(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * params and color travel as handles, so a null or deleted wrapper arrives as 0. Deleting this
     * object calls no delete on those two wrappers.
     */
    public FaceEffectInfo(boolean enabled, FaceEffectParams params, Color2 color, int intensity) {
        this(UIVenusJNI.new_DoubleEyelidsParameter(enabled, FaceEffectParams.getCPtr(params), params, Color2.getCPtr(color), color, intensity), true);
    }
}
