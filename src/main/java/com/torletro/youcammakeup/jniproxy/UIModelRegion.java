/*
 * Holds an owned or borrowed handle to a region record and has no accessors, so its handle is used
 * only through getCPtr, which gives 0 for a null wrapper. delete() frees the record through
 * delete_UIModelRegion only if this wrapper owns it, which the public constructor always does.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * A rectangular region of a makeup model.
 */
public class UIModelRegion {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UIModelRegion(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public UIModelRegion() {
        this(UIVenusJNI.new_UIModelRegion(), true);
    }

    public static long getCPtr(UIModelRegion obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIModelRegion(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
