/*
 * Builds a native list of colours. Each add passes the colour's handle alongside the vector's own,
 * and release or finalization frees the vector once if this proxy owns it.
 */
package com.torletro.youcammakeup.jniproxy;

public class ColorVector {
    protected transient boolean owned;
    private transient long pointer;

    protected ColorVector(long pointer, boolean ownership) {
        this.owned = ownership;
        this.pointer = pointer;
    }

    protected static long getPointer(ColorVector obj) {
        return obj == null ? 0L : obj.pointer;
    }

    public void add(ColorValue x) {
        // A null colour is sent as handle 0; the Java object is passed as well, so it stays
        // reachable for the duration of the native call.
        UIVenusJNI.UIColorVector_add(this.pointer, this, ColorValue.getPointer(x), x);
    }

    public synchronized void release() {
        if (this.pointer != 0) {
            if (this.owned) {
                this.owned = false;
                UIVenusJNI.delete_UIColorVector(this.pointer);
            }
            this.pointer = 0L;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public ColorVector() {
        this(UIVenusJNI.new_UIColorVector__SWIG_0(), true);
    }
}
