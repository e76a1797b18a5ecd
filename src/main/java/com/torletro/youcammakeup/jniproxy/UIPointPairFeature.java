/*
 * Read-only access to a feature made of two points kept behind a handle. Each getter wraps the
 * handle stored under "firstPoint" or "secondPoint" in a new Shape that does not own it, or
 * returns null when the handle is 0. There are no setters, so the points come only from whatever
 * filled the record.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * A feature given by a pair of points.
 */
public class UIPointPairFeature {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UIPointPairFeature(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public UIPointPairFeature() {
        this(UIVenusJNI.new_UIPointPairFeature(), true);
    }

    public static long getCPtr(UIPointPairFeature obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIPointPairFeature(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public Shape getFirstPoint() {
        long cPtr = UIVenusJNI.UIPointPairFeature_firstPoint_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }

    public Shape getSecondPoint() {
        long cPtr = UIVenusJNI.UIPointPairFeature_secondPoint_get(swigCPtr, this);
        return (cPtr == 0) ? null : new Shape(cPtr, false);
    }
}
