/*
 * Wraps a native int vector with append, indexed read and size, all forwarded as native calls on
 * the handle. Release or finalization deletes it once if this proxy owns it.
 */
package com.torletro.youcammakeup.jniproxy;

public class IntVector {
    protected transient boolean owned;
    private transient long pointer;

    protected IntVector(long pointer, boolean ownership) {
        this.owned = ownership;
        this.pointer = pointer;
    }

    protected static long getPointer(IntVector obj) {
        return obj == null ? 0L : obj.pointer;
    }

    public void add(int x) {
        UIVenusJNI.UIIntVector_add(this.pointer, this, x);
    }

    public synchronized void release() {
        if (this.pointer != 0) {
            if (this.owned) {
                this.owned = false;
                UIVenusJNI.delete_UIIntVector(this.pointer);
            }
            this.pointer = 0L;
        }
    }

    public int get(int i) {
        // Forwards i unchanged to the native get; no bounds check happens in Java.
        return UIVenusJNI.UIIntVector_get(this.pointer, this, i);
    }

    public long size() {
        // The size comes back as a long, while get takes an int index.
        return UIVenusJNI.UIIntVector_size(this.pointer, this);
    }

    @Override
    protected void finalize() {
        release();
    }

    public IntVector() {
        this(UIVenusJNI.new_UIIntVector__SWIG_0(), true);
    }
}
