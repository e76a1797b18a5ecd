/*
 * Wraps a native wig image info record that has no accessors of its own. One can be created with
 * the public constructor and passed to UIVenusPipelineSettings.getWarpedWigImageInfo, after which
 * releaseNative or finalize deletes the owned record.
 */
package com.torletro.youcammakeup.jniproxy;

public class UIWarpedWigImageInfo {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;
    public UIWarpedWigImageInfo() {
        this(UIVenusJNI.new_UIWarpedWigImageInfo__SWIG_0(), true);
    }
    protected UIWarpedWigImageInfo(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }
    protected static long getCPtr(UIWarpedWigImageInfo obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
    public synchronized void releaseNative() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIWarpedWigImageInfo(swigCPtr);
            }
            swigCPtr = 0;
        }
    }
    @Override
    protected void finalize() {
        releaseNative();
    }
}
