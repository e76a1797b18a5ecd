/*
 * Owns or borrows a handle from new_TransformMatrixVector and offers no element access. getCPtr is
 * the only way its handle reaches other calls, and it gives 0 for a null wrapper.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * A vector of transform matrices.
 */
public class TransformMatrixVector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected TransformMatrixVector(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public TransformMatrixVector() {
        this(UIVenusJNI.new_TransformMatrixVector(), true);
    }

    public static long getCPtr(TransformMatrixVector obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * The handle is zeroed whether or not it was owned, so a second call, or finalization after an
     * explicit call, does nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_TransformMatrixVector(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
