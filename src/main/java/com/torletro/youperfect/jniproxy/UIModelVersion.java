/*
 * Creates and owns a native model-version object and reads its version text through UIVenusJNI.
 * delete, also run by finalize, releases the object once and zeroes the pointer. After that,
 * getVersion passes pointer 0.
 */
package com.torletro.youperfect.jniproxy;

/**
 * Wrapper around the native version string of a loaded model.
 */
public class UIModelVersion {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UIModelVersion(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(UIModelVersion obj) {
        // A null wrapper maps to pointer 0.
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIModelVersion(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public UIModelVersion() {
        this(UIVenusJNI.new_UIModelVersion(), true);
    }

    public String getVersion() {
        return UIVenusJNI.UIModelVersion_version_get(swigCPtr, this);
    }
}
