package com.torletro.youcammakeup.jniproxy;

/**
 * Wrapper around the native CUIAthena brush engine: strokes are recorded point by point and can
 * be undone and redone; the result is a mask.
 */
public class AthenaEngine {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected AthenaEngine(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public AthenaEngine() {
        this(UIAthenaJNI.new_CUIAthena__SWIG_0(), true);
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIAthenaJNI.delete_CUIAthena(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
