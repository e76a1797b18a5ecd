package com.torletro.youcammakeup.jniproxy;

/**
 * Lipstick texture profile handed to the engine.
 */
public class LipstickProfile {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected LipstickProfile(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public LipstickProfile() {
        this(UIVenusJNI.new_LipstickProfile(), true);
    }

    /**
     * A profile with its shimmer: colour (ARGB), intensity, density and particle size; -1 leaves a
     * value to the engine's default for the lipstick texture.
     */
    public LipstickProfile(int shimmerColor, int shimmerIntensity, int shimmerDensity, int shimmerSize) {
        this(UIVenusJNI.new_LipstickProfile__SWIG_1(shimmerColor, shimmerIntensity, shimmerDensity, shimmerSize), true);
    }

    public static long getCPtr(LipstickProfile obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_LipstickProfile(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }
}
