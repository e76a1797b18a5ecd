package com.torletro.youcammakeup.jniproxy;

import com.pf.common.NativeLibraryLoader;

/**
 * JNI bindings to the native retouch parameters (crop/rotate) of the engine library. Calls on an instance take the raw native pointer followed by its Java
 * wrapper. The methods are native: the engine is not part of this build, so they are linked only
 * where the engine library is present.
 */
public class UIImageRetouchJNI {
    static {
        NativeLibraryLoader.load();
    }

    public static final native boolean CropRotateParam_ChangeResolution(long arg0, CropRotateParam arg1, int arg2, int arg3);

    public static final native boolean CropRotateParam_Compare(long arg0, CropRotateParam arg1, long arg2, ParamBase arg3);

    public static final native void CropRotateParam_DecodeString(long arg0, CropRotateParam arg1, String arg2);

    public static final native String CropRotateParam_EncodeString(long arg0, CropRotateParam arg1);

    public static final native void CropRotateParam_InitFrom(long arg0, CropRotateParam arg1, long arg2, ParamBase arg3);

    public static final native boolean CropRotateParam_IsDefault(long arg0, CropRotateParam arg1);

    public static final native long CropRotateParam_SWIGUpcast(long arg0);

    public static final native float CropRotateParam_fAngle_get(long arg0, CropRotateParam arg1);

    public static final native int CropRotateParam_nHeight_get(long arg0, CropRotateParam arg1);

    public static final native int CropRotateParam_nLeft_get(long arg0, CropRotateParam arg1);

    public static final native int CropRotateParam_nTop_get(long arg0, CropRotateParam arg1);

    public static final native int CropRotateParam_nWidth_get(long arg0, CropRotateParam arg1);

    public static final native boolean IParamBase_Compare(long arg0, ParamBase arg1, long arg2, ParamBase arg3);

    public static final native void IParamBase_DecodeString(long arg0, ParamBase arg1, String arg2);

    public static final native String IParamBase_EncodeString(long arg0, ParamBase arg1);

    public static final native void IParamBase_InitFrom(long arg0, ParamBase arg1, long arg2, ParamBase arg3);

    public static final native boolean IParamBase_IsDefault(long arg0, ParamBase arg1);

    public static final native void delete_CropRotateParam(long arg0);

    public static final native void delete_IParamBase(long arg0);

    public static final native long new_CropRotateParam__SWIG_0();
}
