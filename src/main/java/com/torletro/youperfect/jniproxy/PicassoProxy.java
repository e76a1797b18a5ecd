package com.torletro.youperfect.jniproxy;

/**
 * Wrapper around the native CPicassoProxy engine (content-aware fill, smart-focus masks).
 */
public class PicassoProxy {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public PicassoProxy(String context) {
        swigCPtr = PicassoProxyJNI.new_CPicassoProxy(context);
        swigCMemOwn = true;
    }

    public static long getCPtr(PicassoProxy obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                PicassoProxyJNI.delete_CPicassoProxy(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Stops a running fill.
     */
    public boolean cancel() {
        return PicassoProxyJNI.CPicassoProxy_CancelFillProcess(swigCPtr, this);
    }

    /**
     * Progress of the running fill, in percent.
     */
    public int getProgress() {
        return PicassoProxyJNI.CPicassoProxy_QueryFillProgress(swigCPtr, this);
    }

    /**
     * Frees the focus buffers and the protected rectangle of the last job.
     */
    public boolean reset() {
        PicassoProxyJNI.CPicassoProxy_ReleaseProtectedRectangle(swigCPtr, this);
        return PicassoProxyJNI.CPicassoProxy_ReleaseFocusBuffers(swigCPtr, this);
    }

    public boolean featherMask(NativeBuffer source, NativeBuffer target, float radius) {
        return PicassoProxyJNI.CPicassoProxy_getSmartFocusFeatherMask(swigCPtr, this, NativeBuffer.getCPtr(source), source, NativeBuffer.getCPtr(target), target, radius);
    }
}
