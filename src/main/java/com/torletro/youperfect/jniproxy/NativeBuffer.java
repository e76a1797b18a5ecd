/*
 * Owns a native pixel buffer made by PicassoProxyJNI. attach binds it to an Android Bitmap and
 * detach unbinds it, each returning the native flag. release frees the buffer once and zeroes the
 * handle, so any later call passes 0.
 */
package com.torletro.youperfect.jniproxy;

import android.graphics.Bitmap;

/**
 * Wrapper around a native pixel buffer that is attached to the pixels of an Android bitmap.
 */
public class NativeBuffer {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public NativeBuffer() {
        swigCPtr = PicassoProxyJNI.new_NativeBuffer();
        swigCMemOwn = true;
    }

    public static long getCPtr(NativeBuffer obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public boolean attach(Bitmap bitmap) {
        return PicassoProxyJNI.NativeBuffer_attach(swigCPtr, this, bitmap);
    }

    public boolean detach() {
        return PicassoProxyJNI.NativeBuffer_detach(swigCPtr, this);
    }

    /**
     * This is the only member that frees the native buffer, so the owner has to call release
     * itself.
     */
    public synchronized void release() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                PicassoProxyJNI.delete_NativeBuffer(swigCPtr);
            }
            swigCPtr = 0;
        }
    }
}
