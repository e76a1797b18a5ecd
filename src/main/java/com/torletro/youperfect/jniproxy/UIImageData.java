/*
 * Owns a native block made by new_UIFaceAlignmentDataAll for the given face count and hands it to
 * delete_UIFaceAlignmentDataAll on delete or finalize. delete acts only while the pointer is
 * non-zero and then zeroes it, so the block is released at most once.
 */
package com.torletro.youperfect.jniproxy;

/**
 * Wrapper around the native per-face data that an engine call is set up with.
 */
public class UIImageData {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UIImageData(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(UIImageData obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIFaceAlignmentDataAll(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public UIImageData(int faceCount) {
        this(UIVenusJNI.new_UIFaceAlignmentDataAll(faceCount), true);
    }
}
