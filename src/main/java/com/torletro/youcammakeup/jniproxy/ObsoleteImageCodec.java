/*
 * Native image transform helper used by ImageCodec for rotate/flip and stretch. Each method passes
 * the source and destination buffer handles, plus any enum as its native int value, and returns
 * the native result flag. Release or finalization frees the native codec once if this proxy owns
 * it.
 */
package com.torletro.youcammakeup.jniproxy;

public class ObsoleteImageCodec {
    protected transient boolean owned;
    private transient long pointer;

    protected ObsoleteImageCodec(long pointer, boolean ownership) {
        this.owned = ownership;
        this.pointer = pointer;
    }

    public boolean rotateFlip(ImageBuffer src, ImageBuffer dst, UIImageOrientation format) {
        // format.swigValue() runs in Java before the native call, so a null orientation throws
        // NullPointerException before reaching the native layer.
        return UIImageCodecJNI.ObsoleteImageCodec_RotateFlip(this.pointer, this, ImageBuffer.getPointer(src), src, ImageBuffer.getPointer(dst), dst, format.swigValue());
    }

    public boolean stretch(ImageBuffer src, ImageBuffer dst) {
        return UIImageCodecJNI.ObsoleteImageCodec_Stretch__SWIG_1(this.pointer, this, ImageBuffer.getPointer(src), src, ImageBuffer.getPointer(dst), dst);
    }

    public boolean stretchWithInterpolation(ImageBuffer src, ImageBuffer dst, UIInterpolation interpolation) {
        // Works like stretch but also passes the interpolation mode's native value; stretch calls
        // a separate native overload that takes no mode.
        return UIImageCodecJNI.ObsoleteImageCodec_Stretch__SWIG_0(this.pointer, this, ImageBuffer.getPointer(src), src, ImageBuffer.getPointer(dst), dst, interpolation.swigValue());
    }

    public synchronized void release() {
        if (this.pointer != 0) {
            if (this.owned) {
                this.owned = false;
                UIImageCodecJNI.delete_ObsoleteImageCodec(this.pointer);
            }
            this.pointer = 0L;
        }
    }

    @Override
    protected void finalize() {
        release();
    }

    public ObsoleteImageCodec() {
        this(UIImageCodecJNI.new_ObsoleteImageCodec(), true);
    }
}
