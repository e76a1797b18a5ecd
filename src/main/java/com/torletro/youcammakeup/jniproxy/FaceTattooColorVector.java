/*
 * Wraps a native vector of tattoo colours that can only be grown from Java. Add passes a
 * FaceTattooColor's native pointer to UIVenusJNI, and no get or size is offered. The public
 * constructor creates an owning wrapper that frees the vector on release or finalization.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceTattooColorVector {
    protected transient boolean memOwn;
    private transient long ptr;

    protected FaceTattooColorVector(long cPtr, boolean ownsMemory) {
        this.memOwn = ownsMemory;
        this.ptr = cPtr;
    }

    // Native pointer of the given wrapper, or 0 for null.
    protected static long getPointer(FaceTattooColorVector vector) {
        return vector == null ? 0L : vector.ptr;
    }

    public void add(FaceTattooColor color) {
        // A null colour is passed as a zero pointer. The colour wrapper goes along too, so it
        // stays reachable during the native call.
        UIVenusJNI.UIFaceTattooColorVector_add(this.ptr, this, FaceTattooColor.getPointer(color), color);
    }

    // Frees the native object only if this wrapper owns it.
    public synchronized void release() {
        if (this.ptr != 0L) {
            if (this.memOwn) {
                this.memOwn = false;
                UIVenusJNI.delete_UIFaceTattooColorVector(this.ptr);
            }

            this.ptr = 0L;
        }

    }

    @Override
    protected void finalize() {
        this.release();
    }

    public FaceTattooColorVector() {
        this(UIVenusJNI.new_UIFaceTattooColorVector__SWIG_0(), true);
    }
}
