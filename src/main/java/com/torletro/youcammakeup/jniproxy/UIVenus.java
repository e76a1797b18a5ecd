/*
 * Wraps the native makeup engine object and forwards every call to UIVenusJNI with this wrapper's
 * pointer. Calls fall into groups: model and path setup with load checks, image analysis and face
 * queries that take caller-supplied wrappers, makeup parameter and texture setup, live camera
 * frames, and animated PNG decoding keyed by an int decoder id. Wrapper arguments are passed as
 * their native pointers together with the wrapper itself, and enums as their integer values. The
 * public constructor creates an owning instance, which release or finalization deletes once; any
 * call after release passes a zero pointer.
 */
package com.torletro.youcammakeup.jniproxy;

public class UIVenus {
    /**
     * Set only when this wrapper must delete the native engine. Release clears it before deleting,
     * so the delete runs once.
     */
    protected transient boolean memOwn;
    /**
     * Zero once released; every method passes it as its first argument.
     */
    private transient long ptr;

    protected UIVenus(long cPtr, boolean ownsMemory) {
        this.memOwn = ownsMemory;
        this.ptr = cPtr;
    }

    public boolean initMakeupLive() {
        // Pairs with uninitMakeupLive; both return the native boolean result.
        return UIVenusJNI.CUIVenus_MakeupLiveInitialize(this.ptr, this);
    }

    public boolean uninitMakeupLive() {
        return UIVenusJNI.CUIVenus_MakeupLiveUnInitialize(this.ptr, this);
    }

    public boolean preprocessEyeContactModel(int[] colors, byte[] modelData, Object[] bitmaps, int[] offsets, int width, int height, int left, int top, int right, int bottom) {
        // The arrays go to the native side as they are. Nothing here checks their lengths against
        // width, height or the four edge values.
        return UIVenusJNI.CUIVenus_PreprocessEyeContactModel(this.ptr, this, colors, modelData, bitmaps, offsets, width, height, left, top, right, bottom);
    }

    public boolean preprocessEyelashModel(byte[] modelData, Object[] bitmaps, int width, int height, int left, int top) {
        return UIVenusJNI.CUIVenus_PreprocessEyelashModel(this.ptr, this, modelData, bitmaps, width, height, left, top);
    }

    public boolean preprocessEyelinerModel(byte[] modelData, Object[] bitmaps, int width, int height, int left, int top) {
        return UIVenusJNI.CUIVenus_PreprocessEyelinerModel(this.ptr, this, modelData, bitmaps, width, height, left, top);
    }

    public boolean preprocessEyeshadowModel(int[] colors, Object[] bitmaps, int[] intensities, int[] shimmerIntensities, int width, int height, int left, int top, int mode, int[] layerModes, int layerCount, byte[] modelData, byte[] maskData) {
        // layerCount travels with the per-layer arrays but is not checked against their lengths in
        // Java, so any mismatch reaches the native side unchanged.
        return UIVenusJNI.CUIVenus_PreprocessEyeshadowModel(this.ptr, this, colors, bitmaps, intensities, shimmerIntensities, width, height, left, top, mode, layerModes, layerCount, modelData, maskData);
    }

    public boolean projectAlignmentDataBackToSourceImage(ImageBuffer sourceImage, UIVenusPipelineSettings settings, AlignmentData inputData, AlignmentData outputData) {
        // Each wrapper is turned into its native pointer by its own class helper and passed
        // together with the wrapper. inputData and outputData go as two separate pointers.
        return UIVenusJNI.CUIVenus_ProjectAlignmentDataBackToSourceImage(this.ptr, this, ImageBuffer.getPointer(sourceImage), sourceImage, UIVenusPipelineSettings.getCPtr(settings), settings, AlignmentData.getCPtr(inputData), inputData, AlignmentData.getCPtr(outputData), outputData);
    }

    public boolean releaseMakeupBuffer() {
        return UIVenusJNI.CUIVenus_ReleaseMakeupBuffer(this.ptr, this);
    }

    public boolean resetApngDecoder(int decoderId) {
        // Takes the same int decoder id as asyncDecodeApng, getNextApngImage and stopDecodeApng.
        return UIVenusJNI.CUIVenus_ResetApngDecoder(this.ptr, this, decoderId);
    }

    public void sendFrameBuffer(byte[] frame, int width, int height, int rotation, boolean mirrored, boolean flipped) {
        // Returns nothing, so a frame the native side cannot use gives no signal here. The byte
        // array is passed as is, along with its rotation, mirror and flip flags.
        UIVenusJNI.CUIVenus_SendFrameBuffer(this.ptr, this, frame, width, height, rotation, mirrored, flipped);
    }

    public boolean setAcneDetectionModelPaths(String modelPath, String configPath) {
        return UIVenusJNI.CUIVenus_SetAcneDetectionModelPaths(this.ptr, this, modelPath, configPath);
    }

    public boolean setEventInfo(VN_Event_Trigger trigger, VN_Event_React react) {
        // Both enums are read through swigValue before the call, so a null trigger or react throws
        // NullPointerException and nothing reaches the native side.
        return UIVenusJNI.CUIVenus_SetEventInfo(this.ptr, this, trigger.swigValue(), react.swigValue());
    }

    public boolean setFaceDistortionModel(Object model, byte[] modelData, int length) {
        return UIVenusJNI.CUIVenus_SetFaceDistortionModel(this.ptr, this, model, modelData, length);
    }

    public boolean setFirstLookIndex(int index) {
        return UIVenusJNI.CUIVenus_SetFirstLookIndex(this.ptr, this, index);
    }

    public int setInternalModelPaths(String firstPath, String secondPath, String thirdPath, String fourthPath, boolean enabled) {
        // Unlike most setters here, this returns the native int result rather than a boolean.
        // setLiveInternalModelPaths has the same shape.
        return UIVenusJNI.CUIVenus_SetInternalModelPaths(this.ptr, this, firstPath, secondPath, thirdPath, fourthPath, enabled);
    }

    public boolean setLipstickIntensity(int colorIntensity, int glossIntensity, int shimmerIntensity) {
        return UIVenusJNI.CUIVenus_SetLipstickIntensity(this.ptr, this, colorIntensity, glossIntensity, shimmerIntensity);
    }

    public boolean setLipstickProfile(Object profileBitmap, int profileType, Object[] colors, boolean hasProfile, int width, int height, LipstickProfile profile) {
        // LipstickProfile is passed by native pointer, while the bitmap and colour objects go
        // through untouched.
        return UIVenusJNI.CUIVenus_SetLipstickProfile(this.ptr, this, profileBitmap, profileType, colors, hasProfile, width, height, LipstickProfile.getCPtr(profile), profile);
    }

    public int setLiveInternalModelPaths(String firstPath, String secondPath, String thirdPath, String fourthPath, boolean enabled) {
        return UIVenusJNI.CUIVenus_SetLiveInternalModelPaths(this.ptr, this, firstPath, secondPath, thirdPath, fourthPath, enabled);
    }

    public boolean setMakeupParameters(boolean enabled, int faceIndex, VN_EyebrowMode eyebrowMode, int value1, int value2, int value3, int value4, int value5, int value6, int value7, int value8, boolean flag1, boolean flag2, boolean[] featureFlags, int[] featureValues, boolean[] featureStates, Object[] featureObjects, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6) {
        // eyebrowMode must be non-null, since its swigValue is read before the native call. The
        // remaining values and arrays are forwarded in the order declared.
        return UIVenusJNI.CUIVenus_SetMakeupParameters(this.ptr, this, enabled, faceIndex, eyebrowMode.swigValue(), value1, value2, value3, value4, value5, value6, value7, value8, flag1, flag2, featureFlags, featureValues, featureStates, featureObjects, option1, option2, option3, option4, option5, option6);
    }

    public boolean setMaxDetectedFaceNumber(int maxFaces) {
        // The limit goes to the native side as given; no range check is done here.
        return UIVenusJNI.CUIVenus_SetMaxDetectedFaceNumber(this.ptr, this, maxFaces);
    }

    public void setSkinSmoothFilterStatus(boolean enabled, float strength) {
        // Returns nothing, so there is no signal whether the strength was accepted.
        UIVenusJNI.CUIVenus_SetSkinSmoothFilterStatus(this.ptr, this, enabled, strength);
    }

    public boolean setStickerInfo(Object[] stickerObjects1, Object[] stickerObjects2, Object[] stickerObjects3, Object[] stickerObjects4, Object[] stickerObjects5, Object[] stickerObjects6, Object[] stickerObjects7, Object[] stickerObjects8, int[] stickerValues1, int[] stickerValues2, int[] stickerValues3, int[] stickerValues4, int[] stickerValues5, int[] stickerValues6, int[] stickerValues7, int stickerCount) {
        // stickerCount travels with the eight object arrays and seven int arrays, and their
        // lengths are not compared with it here.
        return UIVenusJNI.CUIVenus_SetStickerInfo(this.ptr, this, stickerObjects1, stickerObjects2, stickerObjects3, stickerObjects4, stickerObjects5, stickerObjects6, stickerObjects7, stickerObjects8, stickerValues1, stickerValues2, stickerValues3, stickerValues4, stickerValues5, stickerValues6, stickerValues7, stickerCount);
    }

    public boolean stopDecodeApng(int decoderId) {
        return UIVenusJNI.CUIVenus_StopDecodeApng(this.ptr, this, decoderId);
    }

    public boolean updateBlush3DTexture(int width, int height, byte[] firstTexture, byte[] secondTexture, byte[] thirdTexture) {
        return UIVenusJNI.CUIVenus_UpdateBlush3DTexture(this.ptr, this, width, height, firstTexture, secondTexture, thirdTexture);
    }

    public boolean updateFaceArtAndTattooTexture(Object[] textures, Object texture1, Object texture2, Object texture3, Object texture4, Object texture5, Object texture6, Object texture7, Object texture8, Object texture9) {
        // Nine separate texture objects follow the array, each forwarded in place.
        return UIVenusJNI.CUIVenus_UpdateFaceArtAndTattooTexture(this.ptr, this, textures, texture1, texture2, texture3, texture4, texture5, texture6, texture7, texture8, texture9);
    }

    // Frees the native object only if this wrapper owns it.
    public synchronized void release() {
        if (this.ptr != 0L) {
            if (this.memOwn) {
                this.memOwn = false;
                UIVenusJNI.delete_CUIVenus(this.ptr);
            }

            this.ptr = 0L;
        }

    }

    /**
     * Returns the native int result for the given buffer. A null image is passed as a zero
     * pointer.
     */
    public int analyzeImage(ImageBuffer image) {
        return UIVenusJNI.CUIVenus_AnalyzeImage(this.ptr, this, ImageBuffer.getPointer(image), image);
    }

    public void setIsHoudini(boolean isHoudini) {
        UIVenusJNI.CUIVenus_setIsHoudini(this.ptr, this, isHoudini);
    }

    public boolean asyncDecodeApng(int decoderId, String filePath, boolean loop, Object target, Object info) {
        return UIVenusJNI.CUIVenus_AsyncDecodeApng(this.ptr, this, decoderId, filePath, loop, target, info);
    }

    public boolean detectOpenMouth(FaceRect face) {
        // A null face becomes a zero pointer through FaceRect.getPointer.
        return UIVenusJNI.CUIVenus_DetectOpenMouth(this.ptr, this, FaceRect.getPointer(face), face);
    }

    public boolean getAcneDetectionModelVersion(UIFaceModelCacheVector version) {
        // The version vector is passed by pointer, so the native call works on the caller's own
        // vector. The same holds for the other model-version getters.
        return UIVenusJNI.CUIVenus_GetAcneDetectionModelVersion(this.ptr, this, UIFaceModelCacheVector.getCPtr(version), version);
    }

    public int getAutoWigLuminanceParameter(FaceRect face, WigParameters parameters) {
        return UIVenusJNI.CUIVenus_GetAutoWigLuminanceParameter(this.ptr, this, FaceRect.getPointer(face), face, WigParameters.getCPtr(parameters), parameters);
    }

    public boolean getBadLightingModelVersion(UIFaceModelCacheVector version) {
        return UIVenusJNI.CUIVenus_GetBadLightingModelVersion(this.ptr, this, UIFaceModelCacheVector.getCPtr(version), version);
    }

    @Override
    protected void finalize() {
        // Finalization runs release, so an owning engine not released earlier is deleted when it
        // is collected. An earlier release makes this a no-op.
        this.release();
    }

    public boolean getEyeContactModelParameters(int width, int height, Object output1, Object output2, Object output3) {
        return UIVenusJNI.CUIVenus_GetEyeContactModelParameters(this.ptr, this, width, height, output1, output2, output3);
    }

    public int getEyebrowOriginalColor(FaceRect face, IntVector color) {
        return UIVenusJNI.CUIVenus_GetEyebrowOriginalColor(this.ptr, this, FaceRect.getPointer(face), face, IntVector.getPointer(color), color);
    }

    public int getFaceAlignmentData(FaceRect face, FaceAlignmentData data) {
        // Returns the native int result; the face and data wrappers are passed by pointer.
        return UIVenusJNI.CUIVenus_GetFaceAlignmentData__SWIG_0(this.ptr, this, FaceRect.getPointer(face), face, FaceAlignmentData.getCPtr(data), data);
    }

    public boolean getFaceDistortionIntermediateSize(Object size) {
        return UIVenusJNI.CUIVenus_GetFaceDistortionIntermediateSize(this.ptr, this, size);
    }

    public int getFaceInfos(int index, FaceRectVector faces) {
        // The faces vector is passed by pointer, so entries later read with FaceRectVector.get
        // come from the same native vector, as non-owning wrappers.
        return UIVenusJNI.CUIVenus_GetFaceInfos__SWIG_0(this.ptr, this, index, FaceRectVector.getPointer(faces), faces);
    }

    public boolean getFaceRectangle(Object[] rectangles) {
        return UIVenusJNI.CUIVenus_GetFaceRectangle(this.ptr, this, rectangles);
    }

    public int getFirstLookIndex() {
        return UIVenusJNI.CUIVenus_GetFirstLookIndex(this.ptr, this);
    }

    public int getInternalModelVersion(UIFaceModelCacheVector version) {
        return UIVenusJNI.CUIVenus_GetInternalModelVersion(this.ptr, this, UIFaceModelCacheVector.getCPtr(version), version);
    }

    public int getIrisRadius(FaceRect face, IrisRadius leftRadius, IrisRadius rightRadius) {
        // Left and right radii are two separate wrappers, each converted by IrisRadius.getPointer.
        return UIVenusJNI.CUIVenus_GetIrisRadius__SWIG_0(this.ptr, this, FaceRect.getPointer(face), face, IrisRadius.getPointer(leftRadius), leftRadius, IrisRadius.getPointer(rightRadius), rightRadius);
    }

    public int getLookParameters(LookParameters input, int index, LookParameters output) {
        return UIVenusJNI.CUIVenus_GetLookParameters(this.ptr, this, LookParameters.getCPtr(input), input, index, LookParameters.getCPtr(output), output);
    }

    public boolean getMakeupImage(ImageBuffer source, ImageBuffer result, UIVenusPipelineSettings settings) {
        // source and result are separate pointer arguments. Nothing here checks that they differ,
        // and a null becomes a zero pointer.
        return UIVenusJNI.CUIVenus_GetMakeupImage(this.ptr, this, ImageBuffer.getPointer(source), source, ImageBuffer.getPointer(result), result, UIVenusPipelineSettings.getCPtr(settings), settings);
    }

    public boolean getMakeupMetadataForMultiFace(Object[] metadata1, Object[] metadata2, Object[] metadata3, Object[] metadata4, Object[] metadata5, Object[] metadata6, Object[] metadata7, Object[] metadata8, Object[] metadata9, Object[] metadata10, Object[] metadata11, Object[] metadata12, Object[] metadata13, Object[] metadata14, Object[] metadata15, Object[] metadata16, Object[] metadata17, Object[] metadata18, boolean[] faceFlags) {
        // The eighteen metadata arrays and the face flags array are forwarded in order with no
        // Java-side checks.
        return UIVenusJNI.CUIVenus_GetMakeupMetadataForMultiFace(this.ptr, this, metadata1, metadata2, metadata3, metadata4, metadata5, metadata6, metadata7, metadata8, metadata9, metadata10, metadata11, metadata12, metadata13, metadata14, metadata15, metadata16, metadata17, metadata18, faceFlags);
    }

    public int getMaxDetectedFaceCount() {
        return UIVenusJNI.CUIVenus_GetMaxDetectedFaceCount(this.ptr, this);
    }

    public boolean getNextApngImage(int decoderId, Object bitmap, int width, int height, Object frameInfo) {
        // Takes the same decoder id as asyncDecodeApng. The bitmap and frame info objects are
        // passed to the native call as is.
        return UIVenusJNI.CUIVenus_GetNextApngImage(this.ptr, this, decoderId, bitmap, width, height, frameInfo);
    }

    public boolean initFaceDistortionModelCommonInfo(int width, int height) {
        return UIVenusJNI.CUIVenus_InitFaceDistortionModelCommonInfo(this.ptr, this, width, height);
    }

    public boolean initialEyeContactModelCommonInfo(int width, int height) {
        return UIVenusJNI.CUIVenus_InitialEyeContactModelCommonInfo(this.ptr, this, width, height);
    }

    public void initialEyeModelCommonInfo(Object[] models, int width, int height) {
        // Unlike the two init calls above it, this one returns nothing.
        UIVenusJNI.CUIVenus_InitialEyeModelCommonInfo(this.ptr, this, models, width, height);
    }

    public boolean isLiveModelLoaded() {
        // A separate native check from isModelLoaded below.
        return UIVenusJNI.CUIVenus_IsLiveModelLoaded(this.ptr, this);
    }

    public boolean isModelLoaded() {
        return UIVenusJNI.CUIVenus_IsModelLoaded(this.ptr, this);
    }

    public boolean loadObject3DModel(String modelPath, String texturePath, Object texture, boolean mirrored, boolean flipped, Object result) {
        return UIVenusJNI.CUIVenus_LoadObject3DModel(this.ptr, this, modelPath, texturePath, texture, mirrored, flipped, result);
    }

    public UIVenus() {
        // Creates the native engine and takes ownership of it, so release or finalization deletes
        // it.
        this(UIVenusJNI.new_CUIVenus(), true);
    }
}
