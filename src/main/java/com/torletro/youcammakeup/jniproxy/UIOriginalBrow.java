/*
 * Holds an owned or borrowed handle to an eyebrow record with no accessors of its own; getCPtr
 * passes the handle on, giving 0 for null. delete() frees it through delete_UIOriginalBrow only
 * when this wrapper owns it, as after the public constructor.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The original eyebrow of a face, with its region and colour.
 */
public class UIOriginalBrow {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UIOriginalBrow(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public UIOriginalBrow() {
        this(UIVenusJNI.new_UIOriginalBrow(), true);
    }

    public static long getCPtr(UIOriginalBrow obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIOriginalBrow(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
