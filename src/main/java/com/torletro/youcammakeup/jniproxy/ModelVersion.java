package com.torletro.youcammakeup.jniproxy;

/**
 * Version of a loaded engine model.
 */
public class ModelVersion {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ModelVersion(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public ModelVersion() {
        this(UIVenusJNI.new_ModelVersion(), true);
    }

    public static long getCPtr(ModelVersion obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public static long getPointer(ModelVersion obj) {
        return getCPtr(obj);
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_ModelVersion(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
