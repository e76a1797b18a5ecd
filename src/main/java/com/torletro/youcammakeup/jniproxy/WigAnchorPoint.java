/*
 * Holds a native wig anchor point through a handle. The public constructor asks UIVenusJNI for a
 * new one and owns it. delete, called directly or from finalize, frees it at most once and then
 * zeroes the handle.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * An anchor point of a wig.
 */
public class WigAnchorPoint {
    /**
     * True only while this object must free the native memory. delete clears it before freeing, so
     * a second call cannot free again.
     */
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected WigAnchorPoint(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public WigAnchorPoint() {
        this(UIVenusJNI.new_WigAnchorPoint(), true);
    }

    public static long getCPtr(WigAnchorPoint obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_WigAnchorPoint(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
