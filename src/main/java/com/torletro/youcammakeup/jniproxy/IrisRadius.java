/*
 * Holds a native iris radius value, read through getValue. It is created either empty or from
 * another IrisRadius's handle, and freed once through release or finalization when owned.
 */
package com.torletro.youcammakeup.jniproxy;

public class IrisRadius {
    protected transient boolean owned;
    private transient long pointer;

    protected IrisRadius(long pointer, boolean ownership) {
        this.owned = ownership;
        this.pointer = pointer;
    }

    protected static long getPointer(IrisRadius obj) {
        return obj == null ? 0L : obj.pointer;
    }

    public synchronized void release() {
        if (this.pointer != 0) {
            if (this.owned) {
                this.owned = false;
                UIVenusJNI.delete_UIIrisRadius(this.pointer);
            }
            this.pointer = 0L;
        }
    }

    public float getValue() {
        return UIVenusJNI.UIIrisRadius_getValue(this.pointer, this);
    }

    @Override
    protected void finalize() {
        release();
    }

    public IrisRadius() {
        this(UIVenusJNI.new_UIIrisRadius__SWIG_0(), true);
    }

    public IrisRadius(IrisRadius irisRadius) {
        // Passes the source's handle to the native constructor, or 0 when the source is null. The
        // new proxy owns whatever the native constructor returns.
        this(UIVenusJNI.new_UIIrisRadius__SWIG_1(getPointer(irisRadius), irisRadius), true);
    }
}
