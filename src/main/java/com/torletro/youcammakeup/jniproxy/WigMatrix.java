/*
 * Holds a native wig matrix through a handle. The no-argument constructor creates one and owns it.
 * delete, which finalize also runs, frees an owned matrix once and then leaves the handle at 0.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Transform matrix of a wig.
 */
public class WigMatrix {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected WigMatrix(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public WigMatrix() {
        this(UIVenusJNI.new_WigMatrix(), true);
    }

    /**
     * A null wrapper yields handle 0, so an absent object can still be passed through to native
     * calls.
     */
    public static long getCPtr(WigMatrix obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_WigMatrix(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
