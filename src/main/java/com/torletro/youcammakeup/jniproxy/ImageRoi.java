/*
 * A native image region created from x0, y0, x1, y1 values, freed once through release or
 * finalization if this proxy owns it.
 */
package com.torletro.youcammakeup.jniproxy;

public class ImageRoi {
    protected transient boolean owned;
    private transient long pointer;

    protected ImageRoi(long pointer, boolean ownership) {
        this.owned = ownership;
        this.pointer = pointer;
    }

    /**
     * Returns 0 for null, otherwise the current handle, which is also 0 after release.
     */
    protected static long getPointer(ImageRoi obj) {
        return obj == null ? 0L : obj.pointer;
    }

    public synchronized void release() {
        if (this.pointer != 0) {
            if (this.owned) {
                this.owned = false;
                CommonJNI.delete_UIImageROI(this.pointer);
            }
            this.pointer = 0L;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public ImageRoi(long x0, long y0, long x1, long y1) {
        this(CommonJNI.new_UIImageROI__SWIG_0(x0, y0, x1, y1), true);
    }
}
