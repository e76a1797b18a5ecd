package com.torletro.youcammakeup.jniproxy;

/**
 * Wrapper around a native UIFaceRectVector. It is owned when built with the public constructor.
 */
public class FaceRectVector {
    protected transient boolean memOwn;
    private transient long ptr;

    protected FaceRectVector(long cPtr, boolean ownsMemory) {
        this.memOwn = ownsMemory;
        this.ptr = cPtr;
    }

    // Native pointer of the given wrapper, or 0 for null.
    protected static long getPointer(FaceRectVector vector) {
        return vector == null ? 0L : vector.ptr;
    }

    // Frees the native object only if this wrapper owns it.
    public synchronized void release() {
        if (this.ptr != 0L) {
            if (this.memOwn) {
                this.memOwn = false;
                UIVenusJNI.delete_UIFaceRectVector(this.ptr);
            }

            this.ptr = 0L;
        }

    }

    // The returned rect does not own its native memory.
    public FaceRect get(int index) {
        // index reaches native code unchecked. Because memOwn is false, releasing or finalizing
        // the returned rect only zeroes its pointer and never deletes.
        return new FaceRect(UIVenusJNI.UIFaceRectVector_get(this.ptr, this, index), false);
    }

    @Override
    protected void finalize() {
        this.release();
    }

    public FaceRectVector() {
        this(UIVenusJNI.new_UIFaceRectVector__SWIG_0(), true);
    }
}
