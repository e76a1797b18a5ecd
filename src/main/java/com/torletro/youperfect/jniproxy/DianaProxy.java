/*
 * Keeps a native Diana session handle created from a context string. Images are set on it and
 * released from it by int id, and each call returns the native success flag. delete, also run by
 * finalize, frees the session once and zeroes the handle.
 */
package com.torletro.youperfect.jniproxy;

/**
 * Wrapper around the native CDianaProxy session that holds the images of the Diana beautify engine.
 */
public class DianaProxy {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    /**
     * No constructor takes an existing handle, so every instance owns the session it creates.
     */
    public DianaProxy(String context) {
        swigCPtr = DianaProxyJNI.new_CDianaProxy(context);
        swigCMemOwn = true;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                DianaProxyJNI.delete_CDianaProxy(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public boolean setImage(int imageId) {
        return DianaProxyJNI.CDianaProxy_SetImage(swigCPtr, this, imageId);
    }

    public boolean releaseImage(int imageId) {
        return DianaProxyJNI.CDianaProxy_ReleaseImage(swigCPtr, this, imageId);
    }
}
