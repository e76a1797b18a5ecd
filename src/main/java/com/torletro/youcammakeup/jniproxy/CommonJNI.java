package com.torletro.youcammakeup.jniproxy;

import com.pf.common.NativeLibraryLoader;

/**
 * JNI bindings to the native image buffer and runtime helpers of the engine library. Calls on an instance take the raw native pointer followed by its Java
 * wrapper. The methods are native: the engine is not part of this build, so they are linked only
 * where the engine library is present.
 */
public class CommonJNI {
    static {
        NativeLibraryLoader.load();
    }

    public static final native boolean CImageBuffer_ApplyMaskBitmap(long arg0, ImageBuffer arg1, Object arg2);

    public static final native boolean CImageBuffer_AttachAndroidBitmap(long arg0, ImageBuffer arg1, Object arg2);

    public static final native boolean CImageBuffer_ClearAlphaChannel(long arg0, ImageBuffer arg1);

    public static final native boolean CImageBuffer_ConvertColorDepth(long arg0, ImageBuffer arg1, long arg2, ImageBuffer arg3);

    public static final native boolean CImageBuffer_CopyImageBufferToImageBuffer__SWIG_0(long arg0, ImageBuffer arg1, long arg2, ImageBuffer arg3, long arg4, ImageRoi arg5);

    public static final native boolean CImageBuffer_CreateBuffer(long arg0, ImageBuffer arg1, long arg2, long arg3, long arg4);

    public static final native boolean CImageBuffer_CreateFromImageBuffer(long arg0, ImageBuffer arg1, long arg2, ImageBuffer arg3, long arg4, ImageRoi arg5);

    public static final native void CImageBuffer_Destroy(long arg0, ImageBuffer arg1);

    public static final native boolean CImageBuffer_DetachAndroidBitmap(long arg0, ImageBuffer arg1);

    public static final native boolean CImageBuffer_DumpToFile(long arg0, ImageBuffer arg1, String arg2);

    public static final native long CImageBuffer_GetBytesPerPixel(long arg0, ImageBuffer arg1);

    public static final native long CImageBuffer_GetHeight(long arg0, ImageBuffer arg1);

    public static final native long CImageBuffer_GetLength(long arg0, ImageBuffer arg1);

    public static final native int CImageBuffer_GetPixelFormat(long arg0, ImageBuffer arg1);

    public static final native long CImageBuffer_GetWidth(long arg0, ImageBuffer arg1);

    public static final native long CImageBuffer_SWIGUpcast(long arg0);

    public static final native void CImageBuffer_SetAccessMode(long arg0, ImageBuffer arg1, int arg2);

    public static final native void CImageBuffer_SetPixelFormat(long arg0, ImageBuffer arg1, int arg2);

    public static final native boolean CImageBuffer_SwapColorChannel__SWIG_0(long arg0, ImageBuffer arg1);

    public static final native boolean CImageBuffer_SwapColorChannel__SWIG_1(long arg0, ImageBuffer arg1, long arg2, ImageBuffer arg3);

    public static final native long IImageBuffer_SWIGUpcast(long arg0);

    public static final native int RuntimeHelper_GetNativePointerSizeInBits();

    public static final native boolean RuntimeHelper_IsARMArch();

    public static final native boolean RuntimeHelper_IsSupportNeon();

    public static final native void delete_CImageBuffer(long arg0);

    public static final native void delete_IDestroyable(long arg0);

    public static final native void delete_IImageBuffer(long arg0);

    public static final native void delete_UIImageROI(long arg0);

    public static final native long new_CImageBuffer__SWIG_0(int arg0);

    public static final native long new_CImageBuffer__SWIG_1();

    public static final native long new_UIImageROI__SWIG_0(long arg0, long arg1, long arg2, long arg3);
}
