package com.torletro.youcammakeup.jniproxy;

/**
 * The eyebrows of one face: the alignment points of the left and the right brow. A face region
 * holds one in image coordinates and one in the coordinates the kernel works in; the copy
 * constructor gives an independent copy (VenusHelper.copy(FaceBrow)).
 */
public class FaceBrow {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected FaceBrow(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public FaceBrow() {
        this(UIVenusJNI.new_FaceBrow__SWIG_0(), true);
    }

    public FaceBrow(FaceBrow other) {
        this(UIVenusJNI.new_FaceBrow__SWIG_1(getCPtr(other), other), true);
    }

    public static long getCPtr(FaceBrow obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_FaceBrow(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public void setLeftBrow(AlignmentData value) {
        UIVenusJNI.FaceBrow_leftBrow_set(swigCPtr, this, AlignmentData.getCPtr(value), value);
    }

    public AlignmentData getLeftBrow() {
        long cPtr = UIVenusJNI.FaceBrow_leftBrow_get(swigCPtr, this);
        return (cPtr == 0) ? null : new AlignmentData(cPtr, false);
    }

    public void setRightBrow(AlignmentData value) {
        UIVenusJNI.FaceBrow_rightBrow_set(swigCPtr, this, AlignmentData.getCPtr(value), value);
    }

    public AlignmentData getRightBrow() {
        long cPtr = UIVenusJNI.FaceBrow_rightBrow_get(swigCPtr, this);
        return (cPtr == 0) ? null : new AlignmentData(cPtr, false);
    }
}
