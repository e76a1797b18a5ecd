/*
 * Holds a native list of strings behind swigCPtr. size reports its length, getElement reads one
 * entry by position and add appends one, each by passing the handle and this object to UIVenusJNI.
 * The public constructor creates a new native list owned by this wrapper, so releaseNative or
 * finalize deletes it through delete_UIFaceModelCacheVector.
 */
package com.torletro.youcammakeup.jniproxy;

public class UIFaceModelCacheVector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;
    public UIFaceModelCacheVector() {
        this(UIVenusJNI.new_UIFaceModelCacheVector__SWIG_0(), true);
    }
    protected UIFaceModelCacheVector(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }
    protected static long getCPtr(UIFaceModelCacheVector obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
    public synchronized void releaseNative() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIFaceModelCacheVector(swigCPtr);
            }
            swigCPtr = 0;
        }
    }
    @Override
    protected void finalize() {
        releaseNative();
    }
    public long size() {
        return UIVenusJNI.UIFaceModelCacheVector_size(swigCPtr, this);
    }
    /**
     * size returns a long but index is an int, so loops narrow the count, e.g. for (int i = 0; i <
     * (int) v.size(); i++).
     */
    public String getElement(int index) {
        return UIVenusJNI.UIFaceModelCacheVector_get(swigCPtr, this, index);
    }
    public void add(String v) {
        UIVenusJNI.UIFaceModelCacheVector_add(swigCPtr, this, v);
    }
}
