/*
 * Creates and owns a native spot-count object and reads its count through UISpotCount_cout_get.
 * Ownership is cleared before delete_UISpotCount runs and the pointer is zeroed after it, so
 * repeated delete calls or a later finalize release nothing more.
 */
package com.torletro.youperfect.jniproxy;

/**
 * Wrapper around the native count of found spots.
 */
public class UISpotCount {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UISpotCount(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(UISpotCount obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UISpotCount(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public UISpotCount() {
        this(UIVenusJNI.new_UISpotCount(), true);
    }

    public int getCount() {
        return UIVenusJNI.UISpotCount_cout_get(swigCPtr, this);
    }
}
