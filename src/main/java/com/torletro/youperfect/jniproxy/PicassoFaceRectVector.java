/*
 * Owns a native vector of face rectangles, created by PicassoProxyJNI, that add appends to. delete
 * frees the vector once and zeroes the handle.
 */
package com.torletro.youperfect.jniproxy;

/**
 * Wrapper around a native vector of face rectangles handed to the Picasso engine.
 */
public class PicassoFaceRectVector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    public PicassoFaceRectVector() {
        swigCPtr = PicassoProxyJNI.new_PicassoFaceRectVector__SWIG_0();
        swigCMemOwn = true;
    }

    public static long getCPtr(PicassoFaceRectVector obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                PicassoProxyJNI.delete_PicassoFaceRectVector(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * rect goes by handle, so a null or deleted rectangle arrives as 0.
     */
    public void add(UIFaceRect rect) {
        PicassoProxyJNI.PicassoFaceRectVector_add(swigCPtr, this, UIFaceRect.getCPtr(rect), rect);
    }
}
