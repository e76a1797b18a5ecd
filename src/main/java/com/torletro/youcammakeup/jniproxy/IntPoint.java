/*
 * A native integer point whose x and y are written through native setters. The no-argument
 * constructor allocates an owned point that release or finalization deletes once.
 */
package com.torletro.youcammakeup.jniproxy;

public class IntPoint {
    protected transient boolean owned;
    private transient long pointer;

    protected IntPoint(long pointer, boolean ownership) {
        this.owned = ownership;
        this.pointer = pointer;
    }

    protected static long getPointer(IntPoint obj) {
        return obj == null ? 0L : obj.pointer;
    }

    /**
     * Because owned is cleared before the native delete, a later call, including one from
     * finalize, skips the delete and only zeroes the handle.
     */
    public synchronized void release() {
        if (this.pointer != 0) {
            if (this.owned) {
                this.owned = false;
                UIVenusJNI.delete_UIIntPoint(this.pointer);
            }
            this.pointer = 0L;
        }
    }

    public void setX(int value) {
        UIVenusJNI.UIIntPoint_x_set(this.pointer, this, value);
    }

    public void setY(int value) {
        UIVenusJNI.UIIntPoint_y_set(this.pointer, this, value);
    }

    @Override
    protected void finalize() {
        release();
    }

    public IntPoint() {
        this(UIVenusJNI.new_UIIntPoint__SWIG_0(), true);
    }
}
