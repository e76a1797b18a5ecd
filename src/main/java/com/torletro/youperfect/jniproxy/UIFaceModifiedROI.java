/*
 * Holds a native region of interest through a handle and reads its four edges with native getters,
 * one call per edge. The public constructor creates an owned region that CUIVenus edit calls
 * receive by handle. delete or finalize frees it once.
 */
package com.torletro.youperfect.jniproxy;

/**
 * Wrapper around the native region that an edit changed.
 */
public class UIFaceModifiedROI {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UIFaceModifiedROI(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(UIFaceModifiedROI obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIFaceModifiedROI(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public UIFaceModifiedROI() {
        this(UIVenusJNI.new_UIFaceModifiedROI__SWIG_0(), true);
    }

    /**
     * Each getter reads the native value on every call, so an int read before an edit does not
     * follow later changes to the region.
     */
    public int getLeft() {
        return UIVenusJNI.UIFaceModifiedROI_getLeft(swigCPtr, this);
    }

    public int getTop() {
        return UIVenusJNI.UIFaceModifiedROI_getTop(swigCPtr, this);
    }

    public int getRight() {
        return UIVenusJNI.UIFaceModifiedROI_getRight(swigCPtr, this);
    }

    public int getBottom() {
        return UIVenusJNI.UIFaceModifiedROI_getBottom(swigCPtr, this);
    }
}
