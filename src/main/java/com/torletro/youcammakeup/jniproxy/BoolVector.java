/*
 * Wraps a native boolean vector behind an opaque handle, appending values through native calls and
 * freeing the native side at most once, through release or finalization.
 */
package com.torletro.youcammakeup.jniproxy;

public class BoolVector {
    /**
     * True only while this proxy must delete the native vector; it is cleared before the delete,
     * so a second release cannot delete twice.
     */
    protected transient boolean owned;
    private transient long pointer;

    protected BoolVector(long pointer, boolean ownership) {
        this.owned = ownership;
        this.pointer = pointer;
    }

    protected static long getPointer(BoolVector obj) {
        return obj == null ? 0L : obj.pointer;
    }

    public void add(boolean x) {
        UIVenusJNI.UIBoolVector_add(this.pointer, this, x);
    }

    public synchronized void release() {
        if (this.pointer != 0) {
            if (this.owned) {
                this.owned = false;
                UIVenusJNI.delete_UIBoolVector(this.pointer);
            }
            this.pointer = 0L;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public BoolVector() {
        this(UIVenusJNI.new_UIBoolVector__SWIG_0(), true);
    }
}
