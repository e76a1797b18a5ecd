/*
 * Holds native wig effect parameters through a handle. The public constructor creates them with
 * ownership. delete, also reached from finalize, frees them once and then zeroes the handle.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Parameters of a wig effect.
 */
public class WigParameters {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected WigParameters(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public WigParameters() {
        this(UIVenusJNI.new_WigParameters(), true);
    }

    public static long getCPtr(WigParameters obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * A handle wrapped with cMemoryOwn false is only zeroed here and never passed to
     * delete_WigParameters.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_WigParameters(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
