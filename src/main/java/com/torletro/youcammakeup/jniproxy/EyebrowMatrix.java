/*
 * Holds only the handle of a native eyebrow-model matrix and has no accessors. A wrapper from the
 * public constructor makes and owns the native object, which delete or finalization frees once.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * A transform matrix of the eyebrow model.
 */
public class EyebrowMatrix {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected EyebrowMatrix(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public EyebrowMatrix() {
        this(UIVenusJNI.new_EyebrowMatrix(), true);
    }

    public static long getCPtr(EyebrowMatrix obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Once the handle is 0, repeat calls do nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_EyebrowMatrix(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
