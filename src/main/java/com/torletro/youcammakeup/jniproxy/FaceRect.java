/*
 * Wraps a native face rectangle whose four edges are read and written through UIVenusJNI, each
 * call passing this wrapper's pointer. Public constructors create owning wrappers that free their
 * native object on release or finalization. Wrappers built with ownership false, such as those
 * FaceRectVector.get returns, never delete theirs.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceRect {
    protected transient boolean memOwn;
    private transient long ptr;

    protected FaceRect(long cPtr, boolean ownsMemory) {
        this.memOwn = ownsMemory;
        this.ptr = cPtr;
    }

    // Native pointer of the given wrapper, or 0 for null.
    protected static long getPointer(FaceRect rect) {
        return rect == null ? 0L : rect.ptr;
    }

    // Frees the native object only if this wrapper owns it.
    public synchronized void release() {
        if (this.ptr != 0L) {
            if (this.memOwn) {
                this.memOwn = false;
                UIVenusJNI.delete_UIFaceRect(this.ptr);
            }

            // The pointer is zeroed even for borrowed objects, so later release or finalize calls
            // skip the delete.
            this.ptr = 0L;
        }

    }

    public int getBottom() {
        return UIVenusJNI.UIFaceRect_getBottom(this.ptr, this);
    }

    public int getLeft() {
        return UIVenusJNI.UIFaceRect_getLeft(this.ptr, this);
    }

    public int getRight() {
        return UIVenusJNI.UIFaceRect_getRight(this.ptr, this);
    }

    public int getTop() {
        return UIVenusJNI.UIFaceRect_getTop(this.ptr, this);
    }

    @Override
    protected void finalize() {
        this.release();
    }

    public void setBottom(int bottom) {
        UIVenusJNI.UIFaceRect_setBottom(this.ptr, this, bottom);
    }

    public void setLeft(int left) {
        UIVenusJNI.UIFaceRect_setLeft(this.ptr, this, left);
    }

    public void setRight(int right) {
        UIVenusJNI.UIFaceRect_setRight(this.ptr, this, right);
    }

    public void setTop(int top) {
        UIVenusJNI.UIFaceRect_setTop(this.ptr, this, top);
    }

    public FaceRect() {
        this(UIVenusJNI.new_UIFaceRect__SWIG_0(), true);
    }

    public FaceRect(FaceRect other) {
        // The new wrapper owns whatever native object the second native constructor returns. A
        // null source reaches it as a zero pointer.
        this(UIVenusJNI.new_UIFaceRect__SWIG_1(getPointer(other), other), true);
    }
}
