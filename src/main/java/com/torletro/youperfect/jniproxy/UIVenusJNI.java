/*
 * Native bindings for a face-editing engine and the small structures it uses: face rects, points,
 * eyes, modified regions, colours, model versions, spot counts, and warp and eyelid parameters.
 * Engine calls take a long handle plus the CUIVenus wrapper, and structure accessors take their
 * own handle plus wrapper. new_ calls return handles, and delete_ calls take only a handle. Effect
 * calls read one Bitmap, write another and fill a UIFaceModifiedROI, whose edges are then read
 * back with its getters.
 */
package com.torletro.youperfect.jniproxy;

public class UIVenusJNI {
    /**
     * The two reshape history checks return a boolean, while CancelReshape and
     * GetCurrentReshapeStep return an int from the native side.
     */
    public static final native boolean CUIVenus_CanRedoReshape(long venusPtr, CUIVenus venus);

    public static final native boolean CUIVenus_CanUndoReshape(long venusPtr, CUIVenus venus);

    public static final native int CUIVenus_CancelReshape(long venusPtr, CUIVenus venus);

    /**
     * The rect is passed by handle, so the native call works on the structure the UIFaceRect
     * wrapper refers to; its edges are read with the UIFaceRect getters.
     */
    public static final native int CUIVenus_CollageGetDetectResult(long venusPtr, CUIVenus venus, long faceRectPtr, UIFaceRect faceRect);

    /**
     * Returns the state as an int; RoughFaceDetectState.fromSwigValue turns 0 to 4 into its
     * constants and throws for any other value.
     */
    public static final native int CUIVenus_CollageGetDetectState(long venusPtr, CUIVenus venus);

    /**
     * There are two ways to finish a body reshape, with and without the NoFace suffix; both return
     * an int, while FinishSmile returns a boolean.
     */
    public static final native int CUIVenus_FinishBodyReshape(long venusPtr, CUIVenus venus);

    public static final native int CUIVenus_FinishBodyReshapeNoFace(long venusPtr, CUIVenus venus);

    public static final native boolean CUIVenus_FinishSmile(long venusPtr, CUIVenus venus);

    public static final native int CUIVenus_GetCurrentReshapeStep(long venusPtr, CUIVenus venus);

    /**
     * Takes three UIModelVersion handle and wrapper pairs, matching in count the three paths
     * passed to SetInternalModelPaths; each string is read with UIModelVersion_version_get.
     */
    public static final native int CUIVenus_GetInternalModelVersion(long venusPtr, CUIVenus venus, long firstVersionPtr, UIModelVersion firstVersion, long secondVersionPtr, UIModelVersion secondVersion, long thirdVersionPtr, UIModelVersion thirdVersion);

    /**
     * Three ints come before the image data and one comes after it, and the image data is passed
     * by handle and wrapper like the other structures.
     */
    public static final native int CUIVenus_InitBodyReshape(long venusPtr, CUIVenus venus, int value1, int value2, int value3, long imageDataPtr, UIImageData imageData, int value4);

    public static final native boolean CUIVenus_IsModelLoaded(long venusPtr, CUIVenus venus);

    public static final native int CUIVenus_SetInternalModelPaths(long venusPtr, CUIVenus venus, String firstPath, String secondPath, String thirdPath);

    public static final native int CUIVenus_SetUserProfileFolder(long venusPtr, CUIVenus venus, String folder);

    public static final native int CUIVenus_UninitBeautify(long venusPtr, CUIVenus venus);

    /**
     * The Color_ setters take a Color2 wrapper with the handle and each sets one int channel, the
     * same three channels that new_Color__SWIG_1 takes at creation.
     */
    public static final native void Color_b_set(long colorPtr, Color2 color, int value);

    public static final native void Color_g_set(long colorPtr, Color2 color, int value);

    public static final native void Color_r_set(long colorPtr, Color2 color, int value);

    /**
     * The eye-edge setters take the eye through a FaceEffectParams wrapper rather than a UIFaceEye
     * one, and the point through a UIFacePoint handle and wrapper.
     */
    public static final native void UIFaceEye_bottom_set(long paramsPtr, FaceEffectParams faceEffectParams, long pointPtr, UIFacePoint point);

    public static final native void UIFaceEye_left_set(long paramsPtr, FaceEffectParams faceEffectParams, long pointPtr, UIFacePoint point);

    public static final native void UIFaceEye_right_set(long paramsPtr, FaceEffectParams faceEffectParams, long pointPtr, UIFacePoint point);

    public static final native void UIFaceEye_top_set(long paramsPtr, FaceEffectParams faceEffectParams, long pointPtr, UIFacePoint point);

    /**
     * These read the edges of the region an effect call reports, each as an int.
     */
    public static final native int UIFaceModifiedROI_getBottom(long roiPtr, UIFaceModifiedROI roi);

    public static final native int UIFaceModifiedROI_getLeft(long roiPtr, UIFaceModifiedROI roi);

    public static final native int UIFaceModifiedROI_getRight(long roiPtr, UIFaceModifiedROI roi);

    public static final native int UIFaceModifiedROI_getTop(long roiPtr, UIFaceModifiedROI roi);

    /**
     * Point coordinates are set as floats, while rect and region edges are ints.
     */
    public static final native void UIFacePoint_x_set(long pointPtr, UIFacePoint point, float value);

    public static final native void UIFacePoint_y_set(long pointPtr, UIFacePoint point, float value);

    /**
     * Rect edges are read and written one at a time; new_UIFaceRect__SWIG_1 builds a rect from an
     * existing one.
     */
    public static final native int UIFaceRect_getBottom(long rectPtr, UIFaceRect faceRect);

    public static final native int UIFaceRect_getLeft(long rectPtr, UIFaceRect faceRect);

    public static final native int UIFaceRect_getRight(long rectPtr, UIFaceRect faceRect);

    public static final native int UIFaceRect_getTop(long rectPtr, UIFaceRect faceRect);

    public static final native void UIFaceRect_setBottom(long rectPtr, UIFaceRect faceRect, int value);

    public static final native void UIFaceRect_setLeft(long rectPtr, UIFaceRect faceRect, int value);

    public static final native void UIFaceRect_setRight(long rectPtr, UIFaceRect faceRect, int value);

    public static final native void UIFaceRect_setTop(long rectPtr, UIFaceRect faceRect, int value);

    public static final native String UIModelVersion_version_get(long versionPtr, UIModelVersion version);

    /**
     * Returns, as an int, the count that CUIVenus_SpotRemovalAuto writes into a UISpotCount.
     */
    public static final native int UISpotCount_cout_get(long spotCountPtr, UISpotCount spotCount);

    /**
     * Each delete_ call takes only the handle, and the JVM does not free native memory held behind
     * a long, so structures made by new_ calls stay allocated until something native releases
     * them.
     */
    public static final native void delete_CUIVenus(long ptr);

    public static final native void delete_Color(long ptr);

    public static final native void delete_DoubleEyelidsParameter(long ptr);

    public static final native void delete_UIFaceAlignmentData(long ptr);

    public static final native void delete_UIFaceAlignmentDataAll(long ptr);

    public static final native void delete_UIFaceBrow(long ptr);

    public static final native void delete_UIFaceChin(long ptr);

    public static final native void delete_UIFaceEar(long ptr);

    public static final native void delete_UIFaceEye(long ptr);

    public static final native void delete_UIFaceModifiedROI(long ptr);

    public static final native void delete_UIFaceMouth(long ptr);

    public static final native void delete_UIFaceNose(long ptr);

    public static final native void delete_UIFacePoint(long ptr);

    public static final native void delete_UIFaceRect(long ptr);

    public static final native void delete_UIFaceShape(long ptr);

    public static final native void delete_UIModelVersion(long ptr);

    public static final native void delete_UISpotCount(long ptr);

    public static final native void delete_UIWarpParameter(long ptr);

    /**
     * The engine is built from a single string and comes back as a long, the same type every
     * CUIVenus_ call takes first.
     */
    public static final native long new_CUIVenus(String str);

    /**
     * The two constructors differ by suffix: _0 takes nothing, and _1 takes red, green and blue
     * ints.
     */
    public static final native long new_Color__SWIG_0();

    public static final native long new_Color__SWIG_1(int red, int green, int blue);

    /**
     * Combines a flag, a FaceEffectParams pair, a Color2 pair and an int into one parameter
     * structure.
     */
    public static final native long new_DoubleEyelidsParameter(boolean flag, long paramsPtr, FaceEffectParams faceEffectParams, long colorPtr, Color2 color, int value);

    public static final native long new_UIFaceAlignmentDataAll(int value);

    public static final native long new_UIFaceEye();

    public static final native long new_UIFaceModifiedROI__SWIG_0();

    public static final native long new_UIFacePoint();

    public static final native long new_UIFaceRect__SWIG_0();

    /**
     * Built from another rect passed by handle and wrapper, unlike the argument-free _0 form.
     */
    public static final native long new_UIFaceRect__SWIG_1(long rectPtr, UIFaceRect faceRect);

    public static final native long new_UIModelVersion();

    public static final native long new_UISpotCount();

    public static final native long new_UIWarpParameter__SWIG_0();

    /**
     * Made from two points and an int; the _0 form above takes no arguments.
     */
    public static final native long new_UIWarpParameter__SWIG_1(long firstPointPtr, UIFacePoint firstPoint, long secondPointPtr, UIFacePoint secondPoint, int value);

    static {
        // Although this block sits midway through the class, class initialization runs it before
        // any native method here is first called; a failed load prints the error and exits with
        // status 1.
        try {
            System.loadLibrary("perfect");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("JNI error: " + e);
            System.exit(1);
        }
    }

    /**
     * Face mode is switched on and off by a pair of boolean calls, next to int and boolean queries
     * on faces.
     */
    public static final native boolean CUIVenus_EnableFaceMode(long venusPtr, CUIVenus venus);

    public static final native boolean CUIVenus_DisableFaceMode(long venusPtr, CUIVenus venus);

    public static final native int CUIVenus_GetFaceCount(long venusPtr, CUIVenus venus);

    public static final native boolean CUIVenus_HasFaceData(long venusPtr, CUIVenus venus);

    public static final native boolean CUIVenus_HasFaceFeatures(long venusPtr, CUIVenus venus);

    public static final native void CUIVenus_Reset(long venusPtr, CUIVenus venus);

    /**
     * Takes a caller-supplied Bitmap and returns a boolean, whereas invalidate returns nothing.
     */
    public static final native boolean ImageBuffer_copyToBitmap(long ptr, ImageBuffer buffer, android.graphics.Bitmap bitmap);

    public static final native void ImageBuffer_invalidate(long ptr, ImageBuffer buffer);

    /**
     * Face beautify effects: each reads the source pixels, writes the result into the destination
     * bitmap (same size) at the given strength and reports the region it changed in roi. 0 means
     * success.
     */
    public static final native int CUIVenus_SkinSmooth(long venusPtr, CUIVenus venus, android.graphics.Bitmap src, android.graphics.Bitmap dst, int strength, long roiPtr, UIFaceModifiedROI roi);

    public static final native int CUIVenus_OilRemoval(long venusPtr, CUIVenus venus, android.graphics.Bitmap src, android.graphics.Bitmap dst, int strength, long roiPtr, UIFaceModifiedROI roi);

    /**
     * Like the other effects, but with an extra boolean, variant, placed between strength and the
     * region handle.
     */
    public static final native int CUIVenus_ContourFace(long venusPtr, CUIVenus venus, android.graphics.Bitmap src, android.graphics.Bitmap dst, int strength, boolean variant, long roiPtr, UIFaceModifiedROI roi);

    public static final native int CUIVenus_ContourNose(long venusPtr, CUIVenus venus, android.graphics.Bitmap src, android.graphics.Bitmap dst, int strength, long roiPtr, UIFaceModifiedROI roi);

    public static final native int CUIVenus_Smile(long venusPtr, CUIVenus venus, android.graphics.Bitmap src, android.graphics.Bitmap dst, int strength, long roiPtr, UIFaceModifiedROI roi);

    public static final native int CUIVenus_SparkleEye(long venusPtr, CUIVenus venus, android.graphics.Bitmap src, android.graphics.Bitmap dst, int strength, long roiPtr, UIFaceModifiedROI roi);

    public static final native int CUIVenus_SkinToner(long venusPtr, CUIVenus venus, android.graphics.Bitmap src, android.graphics.Bitmap dst, int strength, long roiPtr, UIFaceModifiedROI roi);

    /**
     * Same shape as the other effects: engine pair, source, destination and int strength, followed
     * by the region handle and wrapper.
     */
    public static final native int CUIVenus_FaceReshape(long venusPtr, CUIVenus venus, android.graphics.Bitmap src, android.graphics.Bitmap dst, int strength, long roiPtr, UIFaceModifiedROI roi);

    /** Double eyelids drawn from the mask with the parameter's points, colour and intensity. */
    public static final native int CUIVenus_DoubleEyelids(long venusPtr, CUIVenus venus, android.graphics.Bitmap src, android.graphics.Bitmap dst, android.graphics.Bitmap mask, long paramPtr, FaceEffectInfo param, int eyelidIndex, long roiPtr, UIFaceModifiedROI roi);

    /** Finds and removes the spots of the given size level; the number removed goes to spotCount. */
    public static final native int CUIVenus_SpotRemovalAuto(long venusPtr, CUIVenus venus, android.graphics.Bitmap src, android.graphics.Bitmap dst, int sizeLevel, long spotCountPtr, UISpotCount spotCount, long roiPtr, UIFaceModifiedROI roi);
}
