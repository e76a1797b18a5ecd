/*
 * Keeps a pointer to a native face rectangle and reads and writes its four edges through
 * UIVenusJNI calls that take that pointer. swigCMemOwn says whether this object must release the
 * native memory; both public constructors create the rectangle and own it.
 */
package com.torletro.youperfect.jniproxy;

/**
 * Wrapper around a native face rectangle.
 */
public class UIFaceRect {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UIFaceRect(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(UIFaceRect obj) {
        // A null wrapper maps to pointer 0.
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                // Ownership is cleared before the native call and the pointer is zeroed after it,
                // so a second delete or a later finalize hands nothing to delete_UIFaceRect.
                swigCMemOwn = false;
                UIVenusJNI.delete_UIFaceRect(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public UIFaceRect() {
        this(UIVenusJNI.new_UIFaceRect__SWIG_0(), true);
    }

    public UIFaceRect(UIFaceRect other) {
        // getCPtr turns a null other into pointer 0 before the copy call.
        this(UIVenusJNI.new_UIFaceRect__SWIG_1(getCPtr(other), other), true);
    }

    public int getLeft() {
        return UIVenusJNI.UIFaceRect_getLeft(swigCPtr, this);
    }

    public void setLeft(int value) {
        UIVenusJNI.UIFaceRect_setLeft(swigCPtr, this, value);
    }

    public int getTop() {
        return UIVenusJNI.UIFaceRect_getTop(swigCPtr, this);
    }

    public void setTop(int value) {
        UIVenusJNI.UIFaceRect_setTop(swigCPtr, this, value);
    }

    public int getRight() {
        return UIVenusJNI.UIFaceRect_getRight(swigCPtr, this);
    }

    public void setRight(int value) {
        UIVenusJNI.UIFaceRect_setRight(swigCPtr, this, value);
    }

    public int getBottom() {
        return UIVenusJNI.UIFaceRect_getBottom(swigCPtr, this);
    }

    public void setBottom(int value) {
        UIVenusJNI.UIFaceRect_setBottom(swigCPtr, this, value);
    }
}
