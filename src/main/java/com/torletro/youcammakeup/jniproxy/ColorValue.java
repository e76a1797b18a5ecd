/*
 * Holds a native RGB colour behind an opaque handle. The constructors allocate it, the level
 * setters write channels through native calls, and release or finalization frees it once if this
 * proxy owns it.
 */
package com.torletro.youcammakeup.jniproxy;

public class ColorValue {
    protected transient boolean owned;
    private transient long pointer;

    protected ColorValue(long pointer, boolean ownership) {
        this.owned = ownership;
        this.pointer = pointer;
    }

    /**
     * Returns the native handle, or 0 for null, so callers such as ColorVector.add can pass a
     * colour that may be null.
     */
    protected static long getPointer(ColorValue obj) {
        return obj == null ? 0L : obj.pointer;
    }

    public synchronized void release() {
        if (this.pointer != 0) {
            if (this.owned) {
                this.owned = false;
                UIVenusJNI.delete_UIColor(this.pointer);
            }
            this.pointer = 0L;
        }
    }

    public void setBLevel(int bLevel) {
        UIVenusJNI.UIColor_setBLevel(this.pointer, this, bLevel);
    }

    public void setGLevel(int gLevel) {
        UIVenusJNI.UIColor_setGLevel(this.pointer, this, gLevel);
    }

    public void setRLevel(int rLevel) {
        UIVenusJNI.UIColor_setRLevel(this.pointer, this, rLevel);
    }

    @Override
    protected void finalize() {
        release();
    }

    public ColorValue() {
        this(UIVenusJNI.new_UIColor__SWIG_0(), true);
    }

    /**
     * Passes the three levels to the native constructor in red, green, blue order, matching the
     * parameter order; the resulting proxy owns the native colour.
     */
    public ColorValue(int rLevel, int gLevel, int bLevel) {
        this(UIVenusJNI.new_UIColor__SWIG_1(rLevel, gLevel, bLevel), true);
    }
}
