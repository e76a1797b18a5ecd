/*
 * Holds only the handle of a native face-tracking record and exposes no fields. A wrapper from the
 * public constructor owns the record and frees it once, in delete or on finalization.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Tracking state of a face between frames.
 */
public class FaceTrackerData {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected FaceTrackerData(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public FaceTrackerData() {
        this(UIVenusJNI.new_FaceTrackerData(), true);
    }

    /**
     * Yields 0 for a null wrapper.
     */
    public static long getCPtr(FaceTrackerData obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_FaceTrackerData(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
