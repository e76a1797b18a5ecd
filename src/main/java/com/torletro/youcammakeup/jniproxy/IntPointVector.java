/*
 * Accumulates IntPoint values in a native vector; each add hands the native layer both the
 * vector's handle and the point's handle.
 */
package com.torletro.youcammakeup.jniproxy;

public class IntPointVector {
    protected transient boolean owned;
    private transient long pointer;

    protected IntPointVector(long pointer, boolean ownership) {
        this.owned = ownership;
        this.pointer = pointer;
    }

    protected static long getPointer(IntPointVector obj) {
        return obj == null ? 0L : obj.pointer;
    }

    public void add(IntPoint x) {
        // A null point is passed as handle 0. Passing both Java objects as well keeps them
        // reachable during the call.
        UIVenusJNI.UIIntPointVector_add(this.pointer, this, IntPoint.getPointer(x), x);
    }

    public synchronized void release() {
        if (this.pointer != 0) {
            if (this.owned) {
                this.owned = false;
                UIVenusJNI.delete_UIIntPointVector(this.pointer);
            }
            this.pointer = 0L;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    /**
     * Creates an owned vector, so release or finalization deletes the native side.
     */
    public IntPointVector() {
        this(UIVenusJNI.new_UIIntPointVector__SWIG_0(), true);
    }
}
