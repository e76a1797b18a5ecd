package com.torletro.youperfect.jniproxy;

import android.graphics.Bitmap;

/**
 * Wrapper around a native image the reshape engine renders into.
 */
public class ImageBuffer {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ImageBuffer(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(ImageBuffer obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Copies the image into bitmap, which must have the image's size.
     */
    public boolean copyToBitmap(Bitmap bitmap) {
        return UIVenusJNI.ImageBuffer_copyToBitmap(swigCPtr, this, bitmap);
    }

    /**
     * Marks the image as changed so that it is read again.
     */
    public void invalidate() {
        UIVenusJNI.ImageBuffer_invalidate(swigCPtr, this);
    }
}
