/*
 * Builds up tattoo colour settings in a native object. Separate setters push red, green and blue
 * ratios, brightness, four contrast values, luminance, an adjustable flag, an enable flag, an
 * intensity and eight engine colours through UIVenusJNI. No getters are present, so the object is
 * filled and then handed on by pointer, for example to FaceTattooColorVector.add. The public
 * constructor creates an owning wrapper that frees the native object on release or finalization.
 */
package com.torletro.youcammakeup.jniproxy;

public class FaceTattooColor {
    protected transient boolean memOwn;
    private transient long ptr;

    protected FaceTattooColor(long cPtr, boolean ownsMemory) {
        this.memOwn = ownsMemory;
        this.ptr = cPtr;
    }

    // Native pointer of the given wrapper, or 0 for null.
    protected static long getPointer(FaceTattooColor color) {
        return color == null ? 0L : color.ptr;
    }

    // Frees the native object only if this wrapper owns it.
    public synchronized void release() {
        if (this.ptr != 0L) {
            if (this.memOwn) {
                this.memOwn = false;
                UIVenusJNI.delete_UIFaceTattooColor(this.ptr);
            }

            this.ptr = 0L;
        }

    }

    public void setBlueRatio(int ratio) {
        // The value goes to the native field unchanged. Neither this setter nor any of the others
        // below checks the range on the Java side.
        UIVenusJNI.UIFaceTattooColor_setBRatio(this.ptr, this, ratio);
    }

    public void setBrightness(int brightness) {
        UIVenusJNI.UIFaceTattooColor_setBrightness(this.ptr, this, brightness);
    }

    public void setColorAdjustable(boolean adjustable) {
        UIVenusJNI.UIFaceTattooColor_setColorAdjustable(this.ptr, this, adjustable);
    }

    public void setContrastFirstNew(int value) {
        // Contrast is set as four values: a first and a second pair, each with an old and a new
        // value, and each with its own native setter.
        UIVenusJNI.UIFaceTattooColor_setContrastFirstNewy(this.ptr, this, value);
    }

    @Override
    protected void finalize() {
        // Finalization releases the native object if this wrapper still owns it. Any setter called
        // after that passes a zero pointer.
        this.release();
    }

    public void setContrastFirstOld(int value) {
        UIVenusJNI.UIFaceTattooColor_setContrastFirstOldy(this.ptr, this, value);
    }

    public void setContrastSecondNew(int value) {
        UIVenusJNI.UIFaceTattooColor_setContrastSecondNewy(this.ptr, this, value);
    }

    public void setContrastSecondOld(int value) {
        UIVenusJNI.UIFaceTattooColor_setContrastSecondOldy(this.ptr, this, value);
    }

    public void setGreenRatio(int ratio) {
        UIVenusJNI.UIFaceTattooColor_setGRatio(this.ptr, this, ratio);
    }

    public void setLuminanceParameter(int luminance) {
        UIVenusJNI.UIFaceTattooColor_setLuminanceParameter(this.ptr, this, luminance);
    }

    public void setRedRatio(int ratio) {
        UIVenusJNI.UIFaceTattooColor_setRRatio(this.ptr, this, ratio);
    }

    public FaceTattooColor() {
        this(UIVenusJNI.new_UIFaceTattooColor__SWIG_0(), true);
    }

    /**
     * Tint of the tattoo: when enabled, the eight engine colours (as the products give them) are
     * applied with the intensity.
     */
    public void setEnabled(boolean enabled) {
        UIVenusJNI.UIFaceTattooColor_enabled_set(this.ptr, this, enabled);
    }

    public void setIntensity(int intensity) {
        UIVenusJNI.UIFaceTattooColor_intensity_set(this.ptr, this, intensity);
    }

    public void setEngineColor0(int color) {
        // Eight separate slots, engineColor0 to engineColor7, each take one int colour through its
        // own native setter.
        UIVenusJNI.UIFaceTattooColor_engineColor0_set(this.ptr, this, color);
    }

    public void setEngineColor1(int color) {
        UIVenusJNI.UIFaceTattooColor_engineColor1_set(this.ptr, this, color);
    }

    public void setEngineColor2(int color) {
        UIVenusJNI.UIFaceTattooColor_engineColor2_set(this.ptr, this, color);
    }

    public void setEngineColor3(int color) {
        UIVenusJNI.UIFaceTattooColor_engineColor3_set(this.ptr, this, color);
    }

    public void setEngineColor4(int color) {
        UIVenusJNI.UIFaceTattooColor_engineColor4_set(this.ptr, this, color);
    }

    public void setEngineColor5(int color) {
        UIVenusJNI.UIFaceTattooColor_engineColor5_set(this.ptr, this, color);
    }

    public void setEngineColor6(int color) {
        UIVenusJNI.UIFaceTattooColor_engineColor6_set(this.ptr, this, color);
    }

    public void setEngineColor7(int color) {
        UIVenusJNI.UIFaceTattooColor_engineColor7_set(this.ptr, this, color);
    }
}
