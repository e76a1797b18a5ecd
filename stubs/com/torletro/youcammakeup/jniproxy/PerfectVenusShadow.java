/*
 * Answers the face engine's natives in Java: engine and struct handles come from NativeHeap, and
 * struct setters store values under names such as "left" or "x" that the getters read back from
 * the same handle. Each beautify effect returns sourceAsResult, which gives -1 for a null or
 * recycled source or a null or immutable destination, and gives 0 at once when both are the same
 * bitmap. Otherwise it copies only the overlapping top-left area, so a 100x80 source into a 60x120
 * destination fills 60x80 and leaves the rest as it was. SpotRemovalAuto first stores a spot count
 * of 0.
 */
package com.torletro.youcammakeup.jniproxy;

import android.graphics.Bitmap;

import com.torletro.youperfect.jniproxy.CUIVenus;
import com.torletro.youperfect.jniproxy.Color2;
import com.torletro.youperfect.jniproxy.FaceEffectInfo;
import com.torletro.youperfect.jniproxy.FaceEffectParams;
import com.torletro.youperfect.jniproxy.UIFaceModifiedROI;
import com.torletro.youperfect.jniproxy.UIFacePoint;
import com.torletro.youperfect.jniproxy.UIFaceRect;
import com.torletro.youperfect.jniproxy.UIImageData;
import com.torletro.youperfect.jniproxy.UIModelVersion;
import com.torletro.youperfect.jniproxy.UISpotCount;
import com.torletro.youperfect.jniproxy.UIVenusJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native face engine (library "perfect") behind the first-commit
 * com.torletro.youperfect.jniproxy.UIVenusJNI, which is not part of this build: the library load is skipped and the
 * natives that the app calls answer as the makeup engine's stand-ins of this package do. Structs are kept by handle in
 * {@link NativeHeap}; the engine needs no model files, finds no face, and each beautify effect gives the source image
 * as its result (the destination gets the source's pixels, 0 = done, no region changed).
 */
@Implements(UIVenusJNI.class)
public class PerfectVenusShadow {

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("perfect") is skipped: the stand-in needs no library
    }

    // ---- the engine ----

    @Implementation
    protected static long new_CUIVenus(String config) {
        return NativeHeap.newStruct();
    }

    @Implementation
    protected static void delete_CUIVenus(long ptr) {
        NativeHeap.delete(ptr);
    }

    @Implementation
    protected static boolean CUIVenus_IsModelLoaded(long venusPtr, CUIVenus venus) {
        return true;
    }

    @Implementation
    protected static int CUIVenus_SetInternalModelPaths(long venusPtr, CUIVenus venus, String first, String second,
                                                        String third) {
        return 0;
    }

    @Implementation
    protected static int CUIVenus_GetInternalModelVersion(long venusPtr, CUIVenus venus, long firstPtr,
                                                          UIModelVersion first, long secondPtr, UIModelVersion second,
                                                          long thirdPtr, UIModelVersion third) {
        return 0;
    }

    @Implementation
    protected static int CUIVenus_SetUserProfileFolder(long venusPtr, CUIVenus venus, String folder) {
        return 0;
    }

    @Implementation
    protected static int CUIVenus_UninitBeautify(long venusPtr, CUIVenus venus) {
        return 0;
    }

    @Implementation
    protected static int CUIVenus_CollageGetDetectState(long venusPtr, CUIVenus venus) {
        return 2; // DETECT_COMPLETE: the detection is over, with no face
    }

    @Implementation
    protected static int CUIVenus_CollageGetDetectResult(long venusPtr, CUIVenus venus, long rectPtr,
                                                         UIFaceRect rect) {
        return 0;
    }

    @Implementation
    protected static int CUIVenus_InitBodyReshape(long venusPtr, CUIVenus venus, int width, int height, int stride,
                                                  long dataPtr, UIImageData data, int faceIndex) {
        return 0;
    }

    @Implementation
    protected static boolean CUIVenus_EnableFaceMode(long venusPtr, CUIVenus venus) {
        return true;
    }

    @Implementation
    protected static boolean CUIVenus_DisableFaceMode(long venusPtr, CUIVenus venus) {
        return true;
    }

    @Implementation
    protected static int CUIVenus_GetFaceCount(long venusPtr, CUIVenus venus) {
        return 0;
    }

    @Implementation
    protected static boolean CUIVenus_HasFaceData(long venusPtr, CUIVenus venus) {
        return false;
    }

    @Implementation
    protected static boolean CUIVenus_HasFaceFeatures(long venusPtr, CUIVenus venus) {
        return false;
    }

    @Implementation
    protected static void CUIVenus_Reset(long venusPtr, CUIVenus venus) {
    }

    // ---- beautify effects: the result is the source ----

    private static int sourceAsResult(Bitmap src, Bitmap dst) {
        if (src == null || dst == null || src.isRecycled() || !dst.isMutable()) {
            return -1;
        }
        if (src != dst) {
            int w = Math.min(src.getWidth(), dst.getWidth());
            int h = Math.min(src.getHeight(), dst.getHeight());
            int[] pixels = new int[w * h];
            src.getPixels(pixels, 0, w, 0, 0, w, h);
            dst.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        return 0;
    }

    @Implementation
    protected static int CUIVenus_SkinSmooth(long venusPtr, CUIVenus venus, Bitmap src, Bitmap dst, int strength,
                                             long roiPtr, UIFaceModifiedROI roi) {
        return sourceAsResult(src, dst);
    }

    @Implementation
    protected static int CUIVenus_OilRemoval(long venusPtr, CUIVenus venus, Bitmap src, Bitmap dst, int strength,
                                             long roiPtr, UIFaceModifiedROI roi) {
        return sourceAsResult(src, dst);
    }

    @Implementation
    protected static int CUIVenus_ContourFace(long venusPtr, CUIVenus venus, Bitmap src, Bitmap dst, int strength,
                                              boolean variant, long roiPtr, UIFaceModifiedROI roi) {
        return sourceAsResult(src, dst);
    }

    @Implementation
    protected static int CUIVenus_ContourNose(long venusPtr, CUIVenus venus, Bitmap src, Bitmap dst, int strength,
                                              long roiPtr, UIFaceModifiedROI roi) {
        return sourceAsResult(src, dst);
    }

    @Implementation
    protected static int CUIVenus_Smile(long venusPtr, CUIVenus venus, Bitmap src, Bitmap dst, int strength,
                                        long roiPtr, UIFaceModifiedROI roi) {
        return sourceAsResult(src, dst);
    }

    @Implementation
    protected static int CUIVenus_SparkleEye(long venusPtr, CUIVenus venus, Bitmap src, Bitmap dst, int strength,
                                             long roiPtr, UIFaceModifiedROI roi) {
        return sourceAsResult(src, dst);
    }

    @Implementation
    protected static int CUIVenus_SkinToner(long venusPtr, CUIVenus venus, Bitmap src, Bitmap dst, int strength,
                                            long roiPtr, UIFaceModifiedROI roi) {
        return sourceAsResult(src, dst);
    }

    @Implementation
    protected static int CUIVenus_FaceReshape(long venusPtr, CUIVenus venus, Bitmap src, Bitmap dst, int strength,
                                              long roiPtr, UIFaceModifiedROI roi) {
        return sourceAsResult(src, dst);
    }

    @Implementation
    protected static int CUIVenus_DoubleEyelids(long venusPtr, CUIVenus venus, Bitmap src, Bitmap dst, Bitmap mask,
                                                long paramPtr, FaceEffectInfo param, int eyelidIndex, long roiPtr,
                                                UIFaceModifiedROI roi) {
        return sourceAsResult(src, dst);
    }

    @Implementation
    protected static int CUIVenus_SpotRemovalAuto(long venusPtr, CUIVenus venus, Bitmap src, Bitmap dst,
                                                  int sizeLevel, long spotCountPtr, UISpotCount spotCount,
                                                  long roiPtr, UIFaceModifiedROI roi) {
        NativeHeap.setField(spotCountPtr, "cout", 0);
        return sourceAsResult(src, dst);
    }

    // ---- structs ----

    @Implementation
    protected static long new_Color__SWIG_0() {
        return NativeHeap.newStruct();
    }

    @Implementation
    protected static long new_Color__SWIG_1(int red, int green, int blue) {
        long color = NativeHeap.newStruct();
        NativeHeap.setField(color, "r", red);
        NativeHeap.setField(color, "g", green);
        NativeHeap.setField(color, "b", blue);
        return color;
    }

    @Implementation
    protected static void delete_Color(long ptr) {
        NativeHeap.delete(ptr);
    }

    @Implementation
    protected static long new_DoubleEyelidsParameter(boolean enabled, long paramsPtr, FaceEffectParams params,
                                                     long colorPtr, Color2 color, int intensity) {
        long parameter = NativeHeap.newStruct();
        NativeHeap.setField(parameter, "enabled", enabled);
        NativeHeap.setMember(parameter, "eye", paramsPtr);
        NativeHeap.setMember(parameter, "color", colorPtr);
        NativeHeap.setField(parameter, "intensity", intensity);
        return parameter;
    }

    @Implementation
    protected static void delete_DoubleEyelidsParameter(long ptr) {
        NativeHeap.delete(ptr);
    }

    @Implementation
    protected static long new_UIFaceAlignmentDataAll(int faceCount) {
        long data = NativeHeap.newStruct();
        NativeHeap.setField(data, "faceCount", faceCount);
        return data;
    }

    @Implementation
    protected static void delete_UIFaceAlignmentDataAll(long ptr) {
        NativeHeap.delete(ptr);
    }

    @Implementation
    protected static long new_UIFaceEye() {
        return NativeHeap.newStruct();
    }

    @Implementation
    protected static void delete_UIFaceEye(long ptr) {
        NativeHeap.delete(ptr);
    }

    @Implementation
    protected static void UIFaceEye_left_set(long ptr, FaceEffectParams eye, long pointPtr, UIFacePoint point) {
        NativeHeap.setMember(ptr, "left", pointPtr);
    }

    @Implementation
    protected static void UIFaceEye_top_set(long ptr, FaceEffectParams eye, long pointPtr, UIFacePoint point) {
        NativeHeap.setMember(ptr, "top", pointPtr);
    }

    @Implementation
    protected static void UIFaceEye_right_set(long ptr, FaceEffectParams eye, long pointPtr, UIFacePoint point) {
        NativeHeap.setMember(ptr, "right", pointPtr);
    }

    @Implementation
    protected static void UIFaceEye_bottom_set(long ptr, FaceEffectParams eye, long pointPtr, UIFacePoint point) {
        NativeHeap.setMember(ptr, "bottom", pointPtr);
    }

    @Implementation
    protected static long new_UIFacePoint() {
        return NativeHeap.newStruct();
    }

    @Implementation
    protected static void delete_UIFacePoint(long ptr) {
        NativeHeap.delete(ptr);
    }

    @Implementation
    protected static void UIFacePoint_x_set(long ptr, UIFacePoint point, float value) {
        NativeHeap.setField(ptr, "x", value);
    }

    @Implementation
    protected static void UIFacePoint_y_set(long ptr, UIFacePoint point, float value) {
        NativeHeap.setField(ptr, "y", value);
    }

    @Implementation
    protected static long new_UIFaceModifiedROI__SWIG_0() {
        return NativeHeap.newStruct();
    }

    @Implementation
    protected static void delete_UIFaceModifiedROI(long ptr) {
        NativeHeap.delete(ptr);
    }

    @Implementation
    protected static int UIFaceModifiedROI_getLeft(long ptr, UIFaceModifiedROI roi) {
        return NativeHeap.getInt(ptr, "left");
    }

    @Implementation
    protected static int UIFaceModifiedROI_getTop(long ptr, UIFaceModifiedROI roi) {
        return NativeHeap.getInt(ptr, "top");
    }

    @Implementation
    protected static int UIFaceModifiedROI_getRight(long ptr, UIFaceModifiedROI roi) {
        return NativeHeap.getInt(ptr, "right");
    }

    @Implementation
    protected static int UIFaceModifiedROI_getBottom(long ptr, UIFaceModifiedROI roi) {
        return NativeHeap.getInt(ptr, "bottom");
    }

    @Implementation
    protected static long new_UIFaceRect__SWIG_0() {
        return NativeHeap.newStruct();
    }

    @Implementation
    protected static long new_UIFaceRect__SWIG_1(long rectPtr, UIFaceRect rect) {
        return NativeHeap.copy(rectPtr);
    }

    @Implementation
    protected static void delete_UIFaceRect(long ptr) {
        NativeHeap.delete(ptr);
    }

    @Implementation
    protected static int UIFaceRect_getLeft(long ptr, UIFaceRect rect) {
        return NativeHeap.getInt(ptr, "left");
    }

    @Implementation
    protected static int UIFaceRect_getTop(long ptr, UIFaceRect rect) {
        return NativeHeap.getInt(ptr, "top");
    }

    @Implementation
    protected static int UIFaceRect_getRight(long ptr, UIFaceRect rect) {
        return NativeHeap.getInt(ptr, "right");
    }

    @Implementation
    protected static int UIFaceRect_getBottom(long ptr, UIFaceRect rect) {
        return NativeHeap.getInt(ptr, "bottom");
    }

    @Implementation
    protected static void UIFaceRect_setLeft(long ptr, UIFaceRect rect, int value) {
        NativeHeap.setField(ptr, "left", value);
    }

    @Implementation
    protected static void UIFaceRect_setTop(long ptr, UIFaceRect rect, int value) {
        NativeHeap.setField(ptr, "top", value);
    }

    @Implementation
    protected static void UIFaceRect_setRight(long ptr, UIFaceRect rect, int value) {
        NativeHeap.setField(ptr, "right", value);
    }

    @Implementation
    protected static void UIFaceRect_setBottom(long ptr, UIFaceRect rect, int value) {
        NativeHeap.setField(ptr, "bottom", value);
    }

    @Implementation
    protected static long new_UIModelVersion() {
        return NativeHeap.newStruct();
    }

    @Implementation
    protected static void delete_UIModelVersion(long ptr) {
        NativeHeap.delete(ptr);
    }

    @Implementation
    protected static String UIModelVersion_version_get(long ptr, UIModelVersion version) {
        Object value = NativeHeap.field(ptr, "version");
        return value instanceof String ? (String) value : "";
    }

    @Implementation
    protected static long new_UISpotCount() {
        return NativeHeap.newStruct();
    }

    @Implementation
    protected static void delete_UISpotCount(long ptr) {
        NativeHeap.delete(ptr);
    }

    @Implementation
    protected static int UISpotCount_cout_get(long ptr, UISpotCount spotCount) {
        return NativeHeap.getInt(ptr, "cout");
    }
}
