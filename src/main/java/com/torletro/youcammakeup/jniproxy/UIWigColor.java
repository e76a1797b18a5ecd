/*
 * Wraps a native wig colour structure and writes its eight integer engine colour fields through
 * UIVenusJNI, passing the stored pointer and this wrapper with each value. An instance from the
 * public constructor owns its native memory, delete frees it at most once, and finalize calls
 * delete as a fallback.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The eight engine colours of a wig.
 */
public class UIWigColor {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UIWigColor(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public UIWigColor() {
        this(UIVenusJNI.new_UIWigColor(), true);
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                // Ownership is dropped before the native free and the pointer zeroed after, so a
                // repeated delete or a later finalize does nothing.
                swigCMemOwn = false;
                UIVenusJNI.delete_UIWigColor(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    public void setEngineColor0(int value) {
        // Each setter forwards the int unchanged, with no range check on the Java side.
        UIVenusJNI.UIWigColor_engineColor0_set(swigCPtr, this, value);
    }

    public void setEngineColor1(int value) {
        UIVenusJNI.UIWigColor_engineColor1_set(swigCPtr, this, value);
    }

    public void setEngineColor2(int value) {
        UIVenusJNI.UIWigColor_engineColor2_set(swigCPtr, this, value);
    }

    public void setEngineColor3(int value) {
        UIVenusJNI.UIWigColor_engineColor3_set(swigCPtr, this, value);
    }

    public void setEngineColor4(int value) {
        UIVenusJNI.UIWigColor_engineColor4_set(swigCPtr, this, value);
    }

    public void setEngineColor5(int value) {
        UIVenusJNI.UIWigColor_engineColor5_set(swigCPtr, this, value);
    }

    public void setEngineColor6(int value) {
        UIVenusJNI.UIWigColor_engineColor6_set(swigCPtr, this, value);
    }

    public void setEngineColor7(int value) {
        UIVenusJNI.UIWigColor_engineColor7_set(swigCPtr, this, value);
    }
}
