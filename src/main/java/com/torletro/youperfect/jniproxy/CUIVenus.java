/*
 * Drives a native beautify engine through UIVenusJNI. Each method passes the handle swigCPtr
 * together with this, and turns each wrapper argument into its own handle with getCPtr, so a null
 * wrapper reaches native code as 0. The String constructor creates an owned engine, which delete
 * or finalize frees. After delete, swigCPtr is 0 and every later call passes 0. The edit methods
 * take a source and a destination Bitmap, a strength or a parameter object, and a
 * UIFaceModifiedROI for the changed region. Their int results are returned unchanged.
 */
package com.torletro.youperfect.jniproxy;

import android.graphics.Bitmap;

/**
 * Wrapper around the native CUIVenus beautify engine (face detection, reshape, models).
 */
public class CUIVenus {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    /**
     * Wraps an existing handle. cMemoryOwn decides whether delete frees it or only forgets it.
     */
    protected CUIVenus(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public static long getCPtr(CUIVenus obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_CUIVenus(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * config goes straight to the native constructor, and the new instance owns the engine it
     * returns.
     */
    public CUIVenus(String config) {
        this(UIVenusJNI.new_CUIVenus(config), true);
    }

    public boolean isModelLoaded() {
        return UIVenusJNI.CUIVenus_IsModelLoaded(swigCPtr, this);
    }

    /**
     * The three paths go to the native SetInternalModelPaths in the order given, and its status
     * code is returned as is.
     */
    public int setInternalModelPath(String first, String second, String third) {
        return UIVenusJNI.CUIVenus_SetInternalModelPaths(swigCPtr, this, first, second, third);
    }

    /**
     * Each UIModelVersion goes as its handle (0 for null) together with the wrapper object itself.
     */
    public int getInternalModelVersion(UIModelVersion first, UIModelVersion second, UIModelVersion third) {
        return UIVenusJNI.CUIVenus_GetInternalModelVersion(swigCPtr, this, UIModelVersion.getCPtr(first), first, UIModelVersion.getCPtr(second), second, UIModelVersion.getCPtr(third), third);
    }

    /**
     * The folder where the engine keeps its working files (the native user profile folder).
     */
    public int setWorkingFolder(String folder) {
        return UIVenusJNI.CUIVenus_SetUserProfileFolder(swigCPtr, this, folder);
    }

    public int uninitBeautify() {
        return UIVenusJNI.CUIVenus_UninitBeautify(swigCPtr, this);
    }

    public RoughFaceDetectState getRoughFaceDetectState() {
        // The native collage detector reports its state as an int, which fromSwigValue maps to a
        // RoughFaceDetectState.
        return RoughFaceDetectState.fromSwigValue(UIVenusJNI.CUIVenus_CollageGetDetectState(swigCPtr, this));
    }

    public int getRoughFaceResult(UIFaceRect rect) {
        // rect is handed over by handle next to the wrapper, and the int return is the native
        // status.
        return UIVenusJNI.CUIVenus_CollageGetDetectResult(swigCPtr, this, UIFaceRect.getCPtr(rect), rect);
    }

    public int initReshape(int width, int height, int stride, ReshapeInitData data, int faceIndex) {
        // ReshapeInitData extends UIImageData, so its handle is taken with UIImageData.getCPtr.
        // width, height and stride describe the image, and faceIndex picks the face.
        return UIVenusJNI.CUIVenus_InitBodyReshape(swigCPtr, this, width, height, stride, UIImageData.getCPtr(data), data, faceIndex);
    }

    public boolean enableFaceMode() {
        return UIVenusJNI.CUIVenus_EnableFaceMode(swigCPtr, this);
    }

    public boolean disableFaceMode() {
        return UIVenusJNI.CUIVenus_DisableFaceMode(swigCPtr, this);
    }

    public int getFaceCount() {
        return UIVenusJNI.CUIVenus_GetFaceCount(swigCPtr, this);
    }

    public boolean hasFaceData() {
        return UIVenusJNI.CUIVenus_HasFaceData(swigCPtr, this);
    }

    public boolean hasFaceFeatures() {
        return UIVenusJNI.CUIVenus_HasFaceFeatures(swigCPtr, this);
    }

    public void reset() {
        UIVenusJNI.CUIVenus_Reset(swigCPtr, this);
    }

    public int applySkinSmooth(Bitmap src, Bitmap dst, int strength, UIFaceModifiedROI roi) {
        return UIVenusJNI.CUIVenus_SkinSmooth(swigCPtr, this, src, dst, strength, UIFaceModifiedROI.getCPtr(roi), roi);
    }

    public int applyOilRemoval(Bitmap src, Bitmap dst, int strength, UIFaceModifiedROI roi) {
        return UIVenusJNI.CUIVenus_OilRemoval(swigCPtr, this, src, dst, strength, UIFaceModifiedROI.getCPtr(roi), roi);
    }

    public int applyContourFace(Bitmap src, Bitmap dst, int strength, boolean variant, UIFaceModifiedROI roi) {
        // Unlike the other edits, a boolean variant flag travels between strength and roi.
        return UIVenusJNI.CUIVenus_ContourFace(swigCPtr, this, src, dst, strength, variant, UIFaceModifiedROI.getCPtr(roi), roi);
    }

    public int applyContourNose(Bitmap src, Bitmap dst, int strength, UIFaceModifiedROI roi) {
        return UIVenusJNI.CUIVenus_ContourNose(swigCPtr, this, src, dst, strength, UIFaceModifiedROI.getCPtr(roi), roi);
    }

    public int applySmile(Bitmap src, Bitmap dst, int strength, UIFaceModifiedROI roi) {
        return UIVenusJNI.CUIVenus_Smile(swigCPtr, this, src, dst, strength, UIFaceModifiedROI.getCPtr(roi), roi);
    }

    public int applySparkleEye(Bitmap src, Bitmap dst, int strength, UIFaceModifiedROI roi) {
        return UIVenusJNI.CUIVenus_SparkleEye(swigCPtr, this, src, dst, strength, UIFaceModifiedROI.getCPtr(roi), roi);
    }

    public int applySkinToner(Bitmap src, Bitmap dst, int strength, UIFaceModifiedROI roi) {
        return UIVenusJNI.CUIVenus_SkinToner(swigCPtr, this, src, dst, strength, UIFaceModifiedROI.getCPtr(roi), roi);
    }

    public int applyFaceReshape(Bitmap src, Bitmap dst, int strength, UIFaceModifiedROI roi) {
        return UIVenusJNI.CUIVenus_FaceReshape(swigCPtr, this, src, dst, strength, UIFaceModifiedROI.getCPtr(roi), roi);
    }

    public int applyDoubleEyelids(Bitmap src, Bitmap dst, Bitmap mask, FaceEffectInfo param, int eyelidIndex, UIFaceModifiedROI roi) {
        // param goes by handle, so a param that was already deleted arrives as 0. The mask bitmap
        // and eyelidIndex are passed through unchanged.
        return UIVenusJNI.CUIVenus_DoubleEyelids(swigCPtr, this, src, dst, mask, FaceEffectInfo.getCPtr(param), param, eyelidIndex, UIFaceModifiedROI.getCPtr(roi), roi);
    }

    public int removeSpotsAuto(Bitmap src, Bitmap dst, int sizeLevel, UISpotCount spotCount, UIFaceModifiedROI roi) {
        // sizeLevel is passed as given, and spotCount goes by handle next to roi.
        return UIVenusJNI.CUIVenus_SpotRemovalAuto(swigCPtr, this, src, dst, sizeLevel, UISpotCount.getCPtr(spotCount), spotCount, UIFaceModifiedROI.getCPtr(roi), roi);
    }
}
