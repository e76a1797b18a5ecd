package com.torletro.youcammakeup.jniproxy;

import com.pf.common.NativeLibraryLoader;

/**
 * JNI bindings to the native image codec of the engine library (dimensions, rotate/flip, stretch). Calls on an instance take the raw native pointer followed by its Java
 * wrapper. The methods are native: the engine is not part of this build, so they are linked only
 * where the engine library is present.
 */
public class UIImageCodecJNI {
    static {
        NativeLibraryLoader.load();
    }

    public static final native boolean ObsoleteImageCodec_RotateFlip(long arg0, ObsoleteImageCodec arg1, long arg2, ImageBuffer arg3, long arg4, ImageBuffer arg5, int arg6);

    public static final native boolean ObsoleteImageCodec_Stretch__SWIG_0(long arg0, ObsoleteImageCodec arg1, long arg2, ImageBuffer arg3, long arg4, ImageBuffer arg5, int arg6);

    public static final native boolean ObsoleteImageCodec_Stretch__SWIG_1(long arg0, ObsoleteImageCodec arg1, long arg2, ImageBuffer arg3, long arg4, ImageBuffer arg5);

    public static final native long UIImageDimension_ulHeight_get(long arg0, ImageDimension arg1);

    public static final native void UIImageDimension_ulHeight_set(long arg0, ImageDimension arg1, long arg2);

    public static final native long UIImageDimension_ulWidth_get(long arg0, ImageDimension arg1);

    public static final native void UIImageDimension_ulWidth_set(long arg0, ImageDimension arg1, long arg2);

    public static final native void delete_ObsoleteImageCodec(long arg0);

    public static final native void delete_UIImageDimension(long arg0);

    public static final native long new_ObsoleteImageCodec();

    public static final native long new_UIImageDimension__SWIG_0();
}
