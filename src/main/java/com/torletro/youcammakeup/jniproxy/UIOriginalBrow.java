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

    public static long getPointer(UIOriginalBrow obj) {
        return getCPtr(obj);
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

    public void setLeft(int value) {
        UIVenusJNI.UIOriginalBrow_left_set(swigCPtr, this, value);
    }

    public int getLeft() {
        return UIVenusJNI.UIOriginalBrow_left_get(swigCPtr, this);
    }

    public void setTop(int value) {
        UIVenusJNI.UIOriginalBrow_top_set(swigCPtr, this, value);
    }

    public int getTop() {
        return UIVenusJNI.UIOriginalBrow_top_get(swigCPtr, this);
    }

    public void setRight(int value) {
        UIVenusJNI.UIOriginalBrow_right_set(swigCPtr, this, value);
    }

    public int getRight() {
        return UIVenusJNI.UIOriginalBrow_right_get(swigCPtr, this);
    }

    public void setBottom(int value) {
        UIVenusJNI.UIOriginalBrow_bottom_set(swigCPtr, this, value);
    }

    public int getBottom() {
        return UIVenusJNI.UIOriginalBrow_bottom_get(swigCPtr, this);
    }

    public void setColor(int value) {
        UIVenusJNI.UIOriginalBrow_color_set(swigCPtr, this, value);
    }

    public int getColor() {
        return UIVenusJNI.UIOriginalBrow_color_get(swigCPtr, this);
    }
}
