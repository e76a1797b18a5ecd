/*
 * Proxies a native struct of look settings: every setter and getter passes this wrapper's pointer,
 * and the wrapper itself, to a matching UIVenusJNI call, so the values live on the native side and
 * not in Java fields. Scalar settings are plain ints; the basic and shade intensity lists and the
 * basic shimmer list cross as IntVector objects, read by filling a vector the caller supplies.
 * dump reads the scalars back for the debug log. The struct is freed only by a wrapper that owns
 * it, at most once, via delete or finalization.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * Parameters of a look (colour, strength and SKU settings) as the native engine computes them.
 */
public class LookParameters {
    /**
     * True only for a wrapper that allocated its struct; a view built with false never frees the
     * native memory.
     */
    protected transient boolean swigCMemOwn;
    /**
     * Native address of the struct; it is 0 after delete, and from then on every accessor hands 0
     * to the native call.
     */
    private transient long swigCPtr;

    /**
     * Wraps an existing native struct; cMemoryOwn decides whether delete frees it, so pass false
     * for memory owned elsewhere.
     */
    protected LookParameters(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    /**
     * Allocates a fresh native struct that this wrapper owns and must free.
     */
    public LookParameters() {
        this(UIVenusJNI.new_LookParameters(), true);
    }

    /**
     * A null wrapper maps to pointer 0, so null can be passed through to native calls.
     */
    public static long getCPtr(LookParameters obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Clears the ownership flag before freeing, and is synchronized, so an explicit call racing
     * the finalizer frees the struct once; a second call finds swigCPtr at 0 and does nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_LookParameters(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Frees an owned struct the caller never deleted, but only when the collector runs, so call
     * delete for prompt release.
     */
    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Setters write straight into the native struct; nothing is checked or clamped on the Java
     * side, so the accepted range is whatever the engine takes.
     */
    public void setOpacity(int value) {
        UIVenusJNI.LookParameters_opacity_set(swigCPtr, this, value);
    }

    public int getOpacity() {
        return UIVenusJNI.LookParameters_opacity_get(swigCPtr, this);
    }

    public void setSaturation(int value) {
        UIVenusJNI.LookParameters_saturation_set(swigCPtr, this, value);
    }

    public int getSaturation() {
        return UIVenusJNI.LookParameters_saturation_get(swigCPtr, this);
    }

    public void setContrast(int value) {
        UIVenusJNI.LookParameters_contrast_set(swigCPtr, this, value);
    }

    public int getContrast() {
        return UIVenusJNI.LookParameters_contrast_get(swigCPtr, this);
    }

    public void setLightness(int value) {
        UIVenusJNI.LookParameters_lightness_set(swigCPtr, this, value);
    }

    public int getLightness() {
        return UIVenusJNI.LookParameters_lightness_get(swigCPtr, this);
    }

    public void setSharpness(int value) {
        UIVenusJNI.LookParameters_sharpness_set(swigCPtr, this, value);
    }

    public int getSharpness() {
        return UIVenusJNI.LookParameters_sharpness_get(swigCPtr, this);
    }

    public void setBasicSkuColorCount(int value) {
        UIVenusJNI.LookParameters_basicSkuColorCount_set(swigCPtr, this, value);
    }

    public int getBasicSkuColorCount() {
        return UIVenusJNI.LookParameters_basicSkuColorCount_get(swigCPtr, this);
    }

    public void setShadeSkuColorCount(int value) {
        UIVenusJNI.LookParameters_shadeSkuColorCount_set(swigCPtr, this, value);
    }

    public int getShadeSkuColorCount() {
        return UIVenusJNI.LookParameters_shadeSkuColorCount_get(swigCPtr, this);
    }

    public void setCurrentSkuStrength(int value) {
        UIVenusJNI.LookParameters_currentSkuStrength_set(swigCPtr, this, value);
    }

    public int getCurrentSkuStrength() {
        return UIVenusJNI.LookParameters_currentSkuStrength_get(swigCPtr, this);
    }

    public void setEditStateStrength(int value) {
        UIVenusJNI.LookParameters_editStateStrength_set(swigCPtr, this, value);
    }

    public int getEditStateStrength() {
        return UIVenusJNI.LookParameters_editStateStrength_get(swigCPtr, this);
    }

    public void setEyeSkuStrength(int value) {
        UIVenusJNI.LookParameters_eyeSkuStrength_set(swigCPtr, this, value);
    }

    public int getEyeSkuStrength() {
        return UIVenusJNI.LookParameters_eyeSkuStrength_get(swigCPtr, this);
    }

    public void setLipSkuStrength(int value) {
        UIVenusJNI.LookParameters_lipSkuStrength_set(swigCPtr, this, value);
    }

    public int getLipSkuStrength() {
        return UIVenusJNI.LookParameters_lipSkuStrength_get(swigCPtr, this);
    }

    public void setBlushSkuStrength(int value) {
        UIVenusJNI.LookParameters_blushSkuStrength_set(swigCPtr, this, value);
    }

    public int getBlushSkuStrength() {
        return UIVenusJNI.LookParameters_blushSkuStrength_get(swigCPtr, this);
    }

    public void setBrowSkuStrength(int value) {
        UIVenusJNI.LookParameters_browSkuStrength_set(swigCPtr, this, value);
    }

    public int getBrowSkuStrength() {
        return UIVenusJNI.LookParameters_browSkuStrength_get(swigCPtr, this);
    }

    public void setHairDyeStrength(int value) {
        UIVenusJNI.LookParameters_hairDyeStrength_set(swigCPtr, this, value);
    }

    public int getHairDyeStrength() {
        return UIVenusJNI.LookParameters_hairDyeStrength_get(swigCPtr, this);
    }

    public void setSizeSkuStrength(int value) {
        UIVenusJNI.LookParameters_sizeSkuStrength_set(swigCPtr, this, value);
    }

    public int getSizeSkuStrength() {
        return UIVenusJNI.LookParameters_sizeSkuStrength_get(swigCPtr, this);
    }

    public void setStrengthSkuStrength(int value) {
        UIVenusJNI.LookParameters_strengthSkuStrength_set(swigCPtr, this, value);
    }

    public int getStrengthSkuStrength() {
        return UIVenusJNI.LookParameters_strengthSkuStrength_get(swigCPtr, this);
    }

    public void setStrengthSkuValue(int value) {
        UIVenusJNI.LookParameters_strengthSkuValue_set(swigCPtr, this, value);
    }

    public int getStrengthSkuValue() {
        return UIVenusJNI.LookParameters_strengthSkuValue_get(swigCPtr, this);
    }

    public void setBasicSkuIntensities(IntVector values) {
        UIVenusJNI.LookParameters_basicSkuIntensities_set(swigCPtr, this, IntVector.getPointer(values), values);
    }

    /**
     * Copies the values into out.
     */
    public void getBasicSkuIntensities(IntVector out) {
        // Results land in an IntVector the caller creates and later deletes, rather than in a
        // returned vector.
        UIVenusJNI.LookParameters_basicSkuIntensities_get(swigCPtr, this, IntVector.getPointer(out), out);
    }

    public void setBasicSkuShimmers(IntVector values) {
        UIVenusJNI.LookParameters_basicSkuShimmers_set(swigCPtr, this, IntVector.getPointer(values), values);
    }

    /**
     * Copies the values into out.
     */
    public void getBasicSkuShimmers(IntVector out) {
        // Same out-parameter pattern: the caller supplies and frees the vector.
        UIVenusJNI.LookParameters_basicSkuShimmers_get(swigCPtr, this, IntVector.getPointer(out), out);
    }

    public void setShadeSkuIntensities(IntVector values) {
        UIVenusJNI.LookParameters_shadeSkuIntensities_set(swigCPtr, this, IntVector.getPointer(values), values);
    }

    /**
     * Copies the values into out.
     */
    public void getShadeSkuIntensities(IntVector out) {
        UIVenusJNI.LookParameters_shadeSkuIntensities_get(swigCPtr, this, IntVector.getPointer(out), out);
    }

    /**
     * Writes every parameter to the log, one line each.
     */
    public void dump() {
        // Logs under tag LookParameters at debug level; each value costs one native read, and the
        // IntVector fields are not logged.
        android.util.Log.d("LookParameters", "opacity=" + getOpacity() + " saturation=" + getSaturation() + " contrast=" + getContrast() + " lightness=" + getLightness() + " sharpness=" + getSharpness());
        android.util.Log.d("LookParameters", "basicSkuColorCount=" + getBasicSkuColorCount() + " shadeSkuColorCount=" + getShadeSkuColorCount() + " currentSkuStrength=" + getCurrentSkuStrength() + " editStateStrength=" + getEditStateStrength());
        // The last item joins strengthSkuStrength and strengthSkuValue with a slash, so strength
        // 80 and value 3 print as strength=80/3.
        android.util.Log.d("LookParameters", "eye=" + getEyeSkuStrength() + " lip=" + getLipSkuStrength() + " blush=" + getBlushSkuStrength() + " brow=" + getBrowSkuStrength() + " hairDye=" + getHairDyeStrength() + " size=" + getSizeSkuStrength() + " strength=" + getStrengthSkuStrength() + "/" + getStrengthSkuValue());
    }
}
