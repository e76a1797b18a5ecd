package com.torletro.youcammakeup.jniproxy;

/**
 * The calls of the SWIG wrappers into the image codec of the engine library (dimensions,
 * rotate/flip, stretch). The library is not part of this build, so these calls are answered by a
 * plain Java stand-in working on the {@link ImageBufferStandIn} pixels; structs are kept in
 * {@link NativeHeap}.
 */
public class UIImageCodecJNI {

    public static boolean ObsoleteImageCodec_RotateFlip(long arg0, ObsoleteImageCodec arg1, long arg2, ImageBuffer arg3, long arg4, ImageBuffer arg5, int arg6) {
        return ImageBufferStandIn.rotateFlip(arg2, arg4, arg6);
    }

    /** Nearest neighbour (0) draws unfiltered; bilinear and bicubic are drawn filtered. */
    public static boolean ObsoleteImageCodec_Stretch__SWIG_0(long arg0, ObsoleteImageCodec arg1, long arg2, ImageBuffer arg3, long arg4, ImageBuffer arg5, int arg6) {
        return ImageBufferStandIn.stretch(arg2, arg4, arg6 != UIInterpolation.INTERPOLATION_NEAREST.swigValue());
    }

    public static boolean ObsoleteImageCodec_Stretch__SWIG_1(long arg0, ObsoleteImageCodec arg1, long arg2, ImageBuffer arg3, long arg4, ImageBuffer arg5) {
        return ImageBufferStandIn.stretch(arg2, arg4, true);
    }

    public static long UIImageDimension_ulHeight_get(long arg0, ImageDimension arg1) {
        return NativeHeap.getLong(arg0, "ulHeight");
    }

    public static void UIImageDimension_ulHeight_set(long arg0, ImageDimension arg1, long arg2) {
        NativeHeap.setField(arg0, "ulHeight", arg2);
    }

    public static long UIImageDimension_ulWidth_get(long arg0, ImageDimension arg1) {
        return NativeHeap.getLong(arg0, "ulWidth");
    }

    public static void UIImageDimension_ulWidth_set(long arg0, ImageDimension arg1, long arg2) {
        NativeHeap.setField(arg0, "ulWidth", arg2);
    }

    public static void delete_ObsoleteImageCodec(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIImageDimension(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static long new_ObsoleteImageCodec() {
        return NativeHeap.newStruct();
    }

    public static long new_UIImageDimension__SWIG_0() {
        return NativeHeap.newStruct();
    }
}
