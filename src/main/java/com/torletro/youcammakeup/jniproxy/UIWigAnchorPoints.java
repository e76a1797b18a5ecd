/*
 * Wraps a native wig anchor-point structure whose left, right and top fields are each read and
 * written through UIVenusJNI calls on the stored pointer. An instance built with the public
 * constructor owns its native memory and frees it in delete, which finalize also calls, while the
 * getters return WigAnchorPoint wrappers that do not own what they point to.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The anchor points of a wig.
 */
public class UIWigAnchorPoints {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UIWigAnchorPoints(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public UIWigAnchorPoints() {
        this(UIVenusJNI.new_UIWigAnchorPoints(), true);
    }

    public static long getCPtr(UIWigAnchorPoints obj) {
        // A null wrapper maps to pointer 0.
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                // Clearing the flag here and zeroing the pointer below make later calls, including
                // finalize after an explicit delete, do nothing instead of freeing twice.
                swigCMemOwn = false;
                UIVenusJNI.delete_UIWigAnchorPoints(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public void setLeft(WigAnchorPoint value) {
        UIVenusJNI.UIWigAnchorPoints_left_set(swigCPtr, this, WigAnchorPoint.getCPtr(value), value);
    }

    public WigAnchorPoint getLeft() {
        long cPtr = UIVenusJNI.UIWigAnchorPoints_left_get(swigCPtr, this);
        // The false flag means this wrapper never frees the field's memory when it is deleted.
        return (cPtr == 0) ? null : new WigAnchorPoint(cPtr, false);
    }

    public void setRight(WigAnchorPoint value) {
        UIVenusJNI.UIWigAnchorPoints_right_set(swigCPtr, this, WigAnchorPoint.getCPtr(value), value);
    }

    public WigAnchorPoint getRight() {
        long cPtr = UIVenusJNI.UIWigAnchorPoints_right_get(swigCPtr, this);
        return (cPtr == 0) ? null : new WigAnchorPoint(cPtr, false);
    }

    public void setTop(WigAnchorPoint value) {
        UIVenusJNI.UIWigAnchorPoints_top_set(swigCPtr, this, WigAnchorPoint.getCPtr(value), value);
    }

    public WigAnchorPoint getTop() {
        long cPtr = UIVenusJNI.UIWigAnchorPoints_top_get(swigCPtr, this);
        return (cPtr == 0) ? null : new WigAnchorPoint(cPtr, false);
    }
}
