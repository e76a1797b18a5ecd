/*
 * Base proxy for native retouch parameters, offering compare, string encoding and decoding,
 * initFrom and a default check, all as native calls on its handle. Only the protected constructor
 * exists, so instances come from subclasses or code in this package.
 */
package com.torletro.youcammakeup.jniproxy;

public class ParamBase {
    protected transient boolean owned;
    private transient long pointer;

    protected ParamBase(long pointer, boolean ownership) {
        this.owned = ownership;
        this.pointer = pointer;
    }

    protected static long getPointer(ParamBase obj) {
        return obj == null ? 0L : obj.pointer;
    }

    public boolean compare(ParamBase rhs) {
        // Passes rhs's handle, or 0 if rhs is null, together with the Java object, which keeps it
        // reachable during the call.
        return UIImageRetouchJNI.IParamBase_Compare(this.pointer, this, getPointer(rhs), rhs);
    }

    public void decodeString(String encodedStr) {
        UIImageRetouchJNI.IParamBase_DecodeString(this.pointer, this, encodedStr);
    }

    public String encodeString() {
        return UIImageRetouchJNI.IParamBase_EncodeString(this.pointer, this);
    }

    public void initFrom(ParamBase param) {
        // Reads param through its handle; this proxy's handle is the target of the native
        // InitFrom.
        UIImageRetouchJNI.IParamBase_InitFrom(this.pointer, this, getPointer(param), param);
    }

    public boolean isDefault() {
        return UIImageRetouchJNI.IParamBase_IsDefault(this.pointer, this);
    }

    public synchronized void release() {
        if (this.pointer != 0) {
            if (this.owned) {
                this.owned = false;
                UIImageRetouchJNI.delete_IParamBase(this.pointer);
            }
            this.pointer = 0L;
        }
    }

    @Override
    protected void finalize() {
        release();
    }
}
