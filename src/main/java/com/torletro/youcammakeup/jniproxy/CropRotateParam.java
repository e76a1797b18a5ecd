/*
 * Wraps a native crop-and-rotate parameter object. Each getter and operation forwards this
 * wrapper's own native pointer to UIImageRetouchJNI, while the ParamBase base class receives the
 * upcast pointer to the same object. The public constructor creates an owning wrapper, which
 * deletes the native object once, on release or finalization.
 */
package com.torletro.youcammakeup.jniproxy;

public class CropRotateParam extends ParamBase {
    private transient long ptr;

    protected CropRotateParam(long cPtr, boolean ownsMemory) {
        // The base class gets the pointer converted to its own type. The field keeps the derived
        // pointer that every CropRotateParam call below needs.
        super(UIImageRetouchJNI.CropRotateParam_SWIGUpcast(cPtr), ownsMemory);
        this.ptr = cPtr;
    }

    @Override
    public boolean compare(ParamBase other) {
        // Both objects are passed by native pointer. The other wrapper is passed too, so it stays
        // reachable for the length of the native call.
        return UIImageRetouchJNI.IParamBase_Compare(this.ptr, this, ParamBase.getPointer(other), other);
    }

    @Override
    public void decodeString(String encoded) {
        UIImageRetouchJNI.IParamBase_DecodeString(this.ptr, this, encoded);
    }

    @Override
    public String encodeString() {
        return UIImageRetouchJNI.IParamBase_EncodeString(this.ptr, this);
    }

    @Override
    public void initFrom(ParamBase source) {
        UIImageRetouchJNI.IParamBase_InitFrom(this.ptr, this, ParamBase.getPointer(source), source);
    }

    @Override
    public boolean isDefault() {
        return UIImageRetouchJNI.IParamBase_IsDefault(this.ptr, this);
    }

    // Frees the native object only if this wrapper owns it.
    @Override
    public synchronized void release() {
        if (this.ptr != 0L) {
            // The shared flag is cleared before the delete, so the base release called next sees
            // it off. Setting ptr to zero makes later calls skip this block.
            if (super.owned) {
                super.owned = false;
                UIImageRetouchJNI.delete_CropRotateParam(this.ptr);
            }

            this.ptr = 0L;
        }

        super.release();
    }

    @Override
    protected void finalize() {
        this.release();
    }

    public boolean changeResolution(int width, int height) {
        return UIImageRetouchJNI.CropRotateParam_ChangeResolution(this.ptr, this, width, height);
    }

    public float getAngle() {
        return UIImageRetouchJNI.CropRotateParam_fAngle_get(this.ptr, this);
    }

    public int getHeight() {
        return UIImageRetouchJNI.CropRotateParam_nHeight_get(this.ptr, this);
    }

    public int getLeft() {
        return UIImageRetouchJNI.CropRotateParam_nLeft_get(this.ptr, this);
    }

    public int getTop() {
        return UIImageRetouchJNI.CropRotateParam_nTop_get(this.ptr, this);
    }

    public int getWidth() {
        return UIImageRetouchJNI.CropRotateParam_nWidth_get(this.ptr, this);
    }

    public CropRotateParam() {
        this(UIImageRetouchJNI.new_CropRotateParam__SWIG_0(), true);
    }
}
