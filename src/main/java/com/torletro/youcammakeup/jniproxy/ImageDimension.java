/*
 * Stores an image width and height in a native structure. ImageCodec fills it through the
 * ImageDimensionSink setters, and Java code reads the values back through native getters.
 */
package com.torletro.youcammakeup.jniproxy;

public class ImageDimension implements ImageDimensionSink {
    protected transient boolean owned;
    /**
     * Native handle. After release it is 0, and later setter or getter calls pass 0 to the native
     * layer.
     */
    private transient long pointer;

    protected ImageDimension(long pointer, boolean ownership) {
        this.owned = ownership;
        this.pointer = pointer;
    }

    @Override
    public void setHeight(long value) {
        UIImageCodecJNI.UIImageDimension_ulHeight_set(this.pointer, this, value);
    }

    @Override
    public void setWidth(long value) {
        UIImageCodecJNI.UIImageDimension_ulWidth_set(this.pointer, this, value);
    }

    /**
     * Synchronized and idempotent: the native object is deleted only on the first release of an
     * owning proxy, and the handle is zeroed either way.
     */
    public synchronized void release() {
        if (this.pointer != 0) {
            if (this.owned) {
                this.owned = false;
                UIImageCodecJNI.delete_UIImageDimension(this.pointer);
            }
            this.pointer = 0L;
        }
    }

    public long getHeight() {
        return UIImageCodecJNI.UIImageDimension_ulHeight_get(this.pointer, this);
    }

    public long getWidth() {
        return UIImageCodecJNI.UIImageDimension_ulWidth_get(this.pointer, this);
    }

    @Override
    protected void finalize() {
        release();
    }

    public ImageDimension() {
        this(UIImageCodecJNI.new_UIImageDimension__SWIG_0(), true);
    }
}
