package com.torletro.youcammakeup.jniproxy;

/**
 * The calls of the SWIG wrappers into the native image buffer and runtime helpers of the engine
 * library. The library is not part of this build, so these calls are answered by a plain Java
 * stand-in: image buffers are {@link ImageBufferStandIn}s kept in {@link NativeHeap} under their
 * handle, and the runtime helpers read the JVM's architecture. Calls on an instance take the raw
 * pointer (the handle) followed by its Java wrapper.
 */
public class CommonJNI {

    public static boolean CImageBuffer_ApplyMaskBitmap(long arg0, ImageBuffer arg1, Object arg2) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        return buffer != null && buffer.applyMask(arg2);
    }

    public static boolean CImageBuffer_AttachAndroidBitmap(long arg0, ImageBuffer arg1, Object arg2) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        return buffer != null && buffer.attach(arg2);
    }

    public static boolean CImageBuffer_ClearAlphaChannel(long arg0, ImageBuffer arg1) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        return buffer != null && buffer.clearAlphaChannel();
    }

    /** The pixels of the source in the destination's colour depth. */
    public static boolean CImageBuffer_ConvertColorDepth(long arg0, ImageBuffer arg1, long arg2, ImageBuffer arg3) {
        return ImageBufferStandIn.copy(arg0, arg2, 0);
    }

    public static boolean CImageBuffer_CopyImageBufferToImageBuffer__SWIG_0(long arg0, ImageBuffer arg1, long arg2, ImageBuffer arg3, long arg4, ImageRoi arg5) {
        return ImageBufferStandIn.copy(arg0, arg2, arg4);
    }

    public static boolean CImageBuffer_CreateBuffer(long arg0, ImageBuffer arg1, long arg2, long arg3, long arg4) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        return buffer != null && buffer.createBuffer(arg2, arg3, arg4);
    }

    public static boolean CImageBuffer_CreateFromImageBuffer(long arg0, ImageBuffer arg1, long arg2, ImageBuffer arg3, long arg4, ImageRoi arg5) {
        return ImageBufferStandIn.createFrom(arg0, arg2, arg4);
    }

    public static void CImageBuffer_Destroy(long arg0, ImageBuffer arg1) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        if (buffer != null) {
            buffer.release();
        }
    }

    public static boolean CImageBuffer_DetachAndroidBitmap(long arg0, ImageBuffer arg1) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        return buffer != null && buffer.detach();
    }

    public static boolean CImageBuffer_DumpToFile(long arg0, ImageBuffer arg1, String arg2) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        return buffer != null && buffer.dumpToFile(arg2);
    }

    public static long CImageBuffer_GetBytesPerPixel(long arg0, ImageBuffer arg1) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        return buffer == null ? 0 : buffer.bytesPerPixel();
    }

    public static long CImageBuffer_GetHeight(long arg0, ImageBuffer arg1) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        return buffer == null ? 0 : buffer.height();
    }

    public static long CImageBuffer_GetLength(long arg0, ImageBuffer arg1) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        return buffer == null ? 0 : buffer.length();
    }

    public static int CImageBuffer_GetPixelFormat(long arg0, ImageBuffer arg1) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        return buffer == null ? 0 : buffer.pixelFormat();
    }

    public static long CImageBuffer_GetWidth(long arg0, ImageBuffer arg1) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        return buffer == null ? 0 : buffer.width();
    }

    /** The buffer is its own base: the same handle. */
    public static long CImageBuffer_SWIGUpcast(long arg0) {
        return arg0;
    }

    public static void CImageBuffer_SetAccessMode(long arg0, ImageBuffer arg1, int arg2) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        if (buffer != null) {
            buffer.setAccessMode(arg2);
        }
    }

    public static void CImageBuffer_SetPixelFormat(long arg0, ImageBuffer arg1, int arg2) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        if (buffer != null) {
            buffer.setPixelFormat(arg2);
        }
    }

    public static boolean CImageBuffer_SwapColorChannel__SWIG_0(long arg0, ImageBuffer arg1) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        return buffer != null && buffer.swapColorChannel();
    }

    /** The source's pixels with red and blue swapped, in the destination. */
    public static boolean CImageBuffer_SwapColorChannel__SWIG_1(long arg0, ImageBuffer arg1, long arg2, ImageBuffer arg3) {
        ImageBufferStandIn target = ImageBufferStandIn.of(arg2);
        return ImageBufferStandIn.copy(arg0, arg2, 0) && target.swapColorChannel();
    }

    public static long IImageBuffer_SWIGUpcast(long arg0) {
        return arg0;
    }

    public static int RuntimeHelper_GetNativePointerSizeInBits() {
        String model = System.getProperty("sun.arch.data.model");
        if (model != null && model.matches("\\d+")) {
            return Integer.parseInt(model);
        }
        String arch = System.getProperty("os.arch", "");
        return arch.contains("64") ? 64 : 32;
    }

    /** Also the answer to NEON support: every 64-bit ARM core has NEON; of 32-bit ARM, the v7 cores the app runs on do. */
    public static boolean RuntimeHelper_IsARMArch() {
        String arch = System.getProperty("os.arch", "").toLowerCase(java.util.Locale.US);
        return arch.startsWith("arm") || arch.startsWith("aarch64");
    }

    public static void delete_CImageBuffer(long arg0) {
        ImageBufferStandIn buffer = ImageBufferStandIn.of(arg0);
        if (buffer != null) {
            buffer.release();
        }
        NativeHeap.delete(arg0);
    }

    public static void delete_UIImageROI(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static long new_CImageBuffer__SWIG_0(int arg0) {
        return ImageBufferStandIn.create(arg0);
    }

    public static long new_CImageBuffer__SWIG_1() {
        return ImageBufferStandIn.create(0);
    }

    /** A region of interest by its corners (x0, y0) - (x1, y1). */
    public static long new_UIImageROI__SWIG_0(long arg0, long arg1, long arg2, long arg3) {
        long roi = NativeHeap.newStruct();
        NativeHeap.setField(roi, "x0", arg0);
        NativeHeap.setField(roi, "y0", arg1);
        NativeHeap.setField(roi, "x1", arg2);
        NativeHeap.setField(roi, "y1", arg3);
        return roi;
    }

    public static void CImageBuffer_Invalidate(long arg0, ImageBuffer arg1) {
        // The stand-in reads an attached bitmap's pixels in place, so it keeps no copy to drop.
    }
}
