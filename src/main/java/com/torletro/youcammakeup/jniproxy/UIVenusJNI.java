/*
 * Answers the wrapper calls into the engine by keeping each record and vector in NativeHeap under
 * a long handle, with each field under a string key. Accessors ignore the Java wrapper argument
 * and use only the handles, so a getter and its setter work together only while they use the same
 * key. Pipeline settings are written by config methods as a flag key plus numbered "Name.argN"
 * keys, which the settings getters read back. Engine calls named CUIVenus_ touch none of their out
 * arguments and return false, 0 or nothing, except GetMakeupImage, which passes its source and
 * destination to ImageBufferStandIn.copy.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The calls of the SWIG wrappers into the native Venus makeup engine. The engine is a native
 * library that is not part of this build, so these calls are answered by a plain Java stand-in:
 * the structs and vectors are kept in {@link NativeHeap} (fields read back what was written), the
 * pipeline settings keep what they were configured with, and the engine itself answers as one
 * that finds no face and draws no makeup (the result image is the source image). Calls on an
 * instance take the raw pointer (the NativeHeap handle) followed by its Java wrapper.
 */
public class UIVenusJNI {

    /**
     * Reads the nested point handle stored under "bottom" for this AlignmentData handle. As in
     * every accessor here, the Java wrapper argument is ignored, so only cPtr decides which record
     * is read. BrowShape, EyeShape, LineSegment, UIFaceEye and UIFaceNose use the same key name,
     * told apart only by their own handles.
     */
    public static long AlignmentData_bottom_get(long cPtr, AlignmentData self) {
        return NativeHeap.member(cPtr, "bottom");
    }

    /**
     * Records valuePtr under "bottom" and drops the Shape wrapper, so the caller's Shape keeps its
     * ownership flag. The key must match AlignmentData_bottom_get, or a point written here is
     * never asked for by that getter.
     */
    public static void AlignmentData_bottom_set(long cPtr, AlignmentData self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "bottom", valuePtr);
    }

    /**
     * AlignmentData has five point slots: bottom, center, left, right and top. Each is a getter
     * and setter on one shared key, so renaming only one side of a pair splits it into two
     * unrelated keys.
     */
    public static long AlignmentData_center_get(long cPtr, AlignmentData self) {
        return NativeHeap.member(cPtr, "center");
    }

    public static void AlignmentData_center_set(long cPtr, AlignmentData self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "center", valuePtr);
    }

    /**
     * "left" and "right" here are slots of one AlignmentData record. They are not the left and
     * right halves of a face, which FaceAlignmentData keeps under keys such as
     * "leftAlignmentData".
     */
    public static long AlignmentData_left_get(long cPtr, AlignmentData self) {
        return NativeHeap.member(cPtr, "left");
    }

    public static void AlignmentData_left_set(long cPtr, AlignmentData self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "left", valuePtr);
    }

    public static long AlignmentData_right_get(long cPtr, AlignmentData self) {
        return NativeHeap.member(cPtr, "right");
    }

    public static void AlignmentData_right_set(long cPtr, AlignmentData self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "right", valuePtr);
    }

    public static long AlignmentData_top_get(long cPtr, AlignmentData self) {
        return NativeHeap.member(cPtr, "top");
    }

    public static void AlignmentData_top_set(long cPtr, AlignmentData self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "top", valuePtr);
    }

    /**
     * FaceBrow nests two AlignmentData handles rather than points. Reading "leftBrow" gives a
     * handle, and the caller reaches the points through the AlignmentData accessors above.
     */
    public static long FaceBrow_leftBrow_get(long cPtr, FaceBrow self) {
        return NativeHeap.member(cPtr, "leftBrow");
    }

    public static void FaceBrow_leftBrow_set(long cPtr, FaceBrow self, long valuePtr, AlignmentData value) {
        NativeHeap.setMember(cPtr, "leftBrow", valuePtr);
    }

    public static long FaceBrow_rightBrow_get(long cPtr, FaceBrow self) {
        return NativeHeap.member(cPtr, "rightBrow");
    }

    /**
     * The right brow uses its own key, so setting one side leaves the other as it was.
     */
    public static void FaceBrow_rightBrow_set(long cPtr, FaceBrow self, long valuePtr, AlignmentData value) {
        NativeHeap.setMember(cPtr, "rightBrow", valuePtr);
    }

    /**
     * BrowShape has four point slots, bottom, left, right and top, and unlike AlignmentData and
     * EyeShape it has no "center".
     */
    public static long BrowShape_bottom_get(long cPtr, BrowShape self) {
        return NativeHeap.member(cPtr, "bottom");
    }

    public static void BrowShape_bottom_set(long cPtr, BrowShape self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "bottom", valuePtr);
    }

    public static long BrowShape_left_get(long cPtr, BrowShape self) {
        return NativeHeap.member(cPtr, "left");
    }

    public static void BrowShape_left_set(long cPtr, BrowShape self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "left", valuePtr);
    }

    public static long BrowShape_right_get(long cPtr, BrowShape self) {
        return NativeHeap.member(cPtr, "right");
    }

    public static void BrowShape_right_set(long cPtr, BrowShape self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "right", valuePtr);
    }

    public static long BrowShape_top_get(long cPtr, BrowShape self) {
        return NativeHeap.member(cPtr, "top");
    }

    public static void BrowShape_top_set(long cPtr, BrowShape self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "top", valuePtr);
    }

    /**
     * Returns 0 for any image and reads neither the engine handle arg0 nor the image handle arg2,
     * so repeated calls on different images all answer alike.
     */
    public static int CUIVenus_AnalyzeImage(long arg0, UIVenus arg1, long arg2, ImageBuffer arg3) {
        // the engine is not part of this build: no face, model or result
        return 0;
    }

    /**
     * Answers false without starting a decode. The callback objects arg5 and arg6 are never used,
     * and CUIVenus_GetNextApngImage also answers false, so no frame is ever delivered.
     */
    public static boolean CUIVenus_AsyncDecodeApng(long arg0, UIVenus arg1, int arg2, String arg3, boolean arg4, Object arg5, Object arg6) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The face rectangle handle arg2 is not read; every face, open mouth or not, gives false.
     */
    public static boolean CUIVenus_DetectOpenMouth(long arg0, UIVenus arg1, long arg2, FaceRect arg3) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The cache vector behind arg2 is left as the caller passed it, so it holds no version strings
     * added by this call.
     */
    public static boolean CUIVenus_GetAcneDetectionModelVersion(long arg0, UIVenus arg1, long arg2, UIFaceModelCacheVector arg3) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The WigParameters record behind arg4 is not written; after the 0 result it still holds
     * whatever was in it before.
     */
    public static int CUIVenus_GetAutoWigLuminanceParameter(long arg0, UIVenus arg1, long arg2, FaceRect arg3, long arg4, WigParameters arg5) {
        // the engine is not part of this build: no face, model or result
        return 0;
    }

    /**
     * As with the acne model, the vector behind arg2 gets no entries.
     */
    public static boolean CUIVenus_GetBadLightingModelVersion(long arg0, UIVenus arg1, long arg2, UIFaceModelCacheVector arg3) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The three Object out arguments are left as passed, whatever model index arg2 and arg3 name.
     */
    public static boolean CUIVenus_GetEyeContactModelParameters(long arg0, UIVenus arg1, int arg2, int arg3, Object arg4, Object arg5, Object arg6) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The IntVector behind arg4 receives no colour values and keeps the size it had.
     */
    public static int CUIVenus_GetEyebrowOriginalColor(long arg0, UIVenus arg1, long arg2, FaceRect arg3, long arg4, IntVector arg5) {
        // the engine is not part of this build: no face, model or result
        return 0;
    }

    /**
     * The FaceAlignmentData behind arg4 gets no points from this call; its slots keep the handles
     * set earlier through the FaceAlignmentData setters below.
     */
    public static int CUIVenus_GetFaceAlignmentData__SWIG_0(long arg0, UIVenus arg1, long arg2, FaceRect arg3, long arg4, FaceAlignmentData arg5) {
        // the engine is not part of this build: no face, model or result
        return 0;
    }

    /**
     * arg2 is not written, so any size object passed in keeps its values.
     */
    public static boolean CUIVenus_GetFaceDistortionIntermediateSize(long arg0, UIVenus arg1, Object arg2) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The FaceRectVector behind arg3 receives no rectangles, which agrees with
     * CUIVenus_GetMaxDetectedFaceCount answering 0.
     */
    public static int CUIVenus_GetFaceInfos__SWIG_0(long arg0, UIVenus arg1, int arg2, long arg3, FaceRectVector arg4) {
        // the engine is not part of this build: no face, model or result
        return 0;
    }

    /**
     * The array arg2 is not written; its slots keep their earlier contents.
     */
    public static boolean CUIVenus_GetFaceRectangle(long arg0, UIVenus arg1, Object[] arg2) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * Always 0, because CUIVenus_SetFirstLookIndex stores nothing; an index set there is never
     * read back here.
     */
    public static int CUIVenus_GetFirstLookIndex(long arg0, UIVenus arg1) {
        // the engine is not part of this build: no face, model or result
        return 0;
    }

    /**
     * The vector behind arg2 gets no entries, and the answer is 0 for any input.
     */
    public static int CUIVenus_GetInternalModelVersion(long arg0, UIVenus arg1, long arg2, UIFaceModelCacheVector arg3) {
        // the engine is not part of this build: no face, model or result
        return 0;
    }

    /**
     * Neither IrisRadius record, arg4 or arg6, is written, so UIIrisRadius_getValue keeps reading
     * its "Value" key as before.
     */
    public static int CUIVenus_GetIrisRadius__SWIG_0(long arg0, UIVenus arg1, long arg2, FaceRect arg3, long arg4, IrisRadius arg5, long arg6, IrisRadius arg7) {
        // the engine is not part of this build: no face, model or result
        return 0;
    }

    /**
     * Neither LookParameters record (handles arg2 and arg5) is read or written; their fields hold
     * only what the LookParameters setters below stored.
     */
    public static int CUIVenus_GetLookParameters(long arg0, UIVenus arg1, long arg2, LookParameters arg3, int arg4, long arg5, LookParameters arg6) {
        // the engine is not part of this build: no face, model or result
        return 0;
    }

    /**
     * The source handle arg2 and destination handle arg4 go to ImageBufferStandIn.copy, and its
     * boolean result is returned. The settings handle arg6 is never read, so nothing written by
     * the UIVenusPipelineSettings_config methods changes this output.
     */
    public static boolean CUIVenus_GetMakeupImage(long arg0, UIVenus arg1, long arg2, ImageBuffer arg3, long arg4, ImageBuffer arg5, long arg6, UIVenusPipelineSettings arg7) {
        // no makeup is drawn: the result is the source image as it is
        return ImageBufferStandIn.copy(arg2, arg4, 0);
    }

    /**
     * None of the eighteen Object arrays arg2 to arg19, nor the boolean array arg20, is written,
     * so each keeps what the caller put in.
     */
    public static boolean CUIVenus_GetMakeupMetadataForMultiFace(long arg0, UIVenus arg1, Object[] arg2, Object[] arg3, Object[] arg4, Object[] arg5, Object[] arg6, Object[] arg7, Object[] arg8, Object[] arg9, Object[] arg10, Object[] arg11, Object[] arg12, Object[] arg13, Object[] arg14, Object[] arg15, Object[] arg16, Object[] arg17, Object[] arg18, Object[] arg19, boolean[] arg20) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * Always 0, because CUIVenus_SetMaxDetectedFaceNumber stores nothing; the count set there is
     * not seen here.
     */
    public static int CUIVenus_GetMaxDetectedFaceCount(long arg0, UIVenus arg1) {
        // the engine is not part of this build: no face, model or result
        return 0;
    }

    /**
     * arg3 and arg6 are not written. Since CUIVenus_AsyncDecodeApng never starts a decode, there
     * is no frame to hand out.
     */
    public static boolean CUIVenus_GetNextApngImage(long arg0, UIVenus arg1, int arg2, Object arg3, int arg4, int arg5, Object arg6) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The sizes arg2 and arg3 are not kept, and CUIVenus_GetFaceDistortionIntermediateSize reports
     * nothing afterwards.
     */
    public static boolean CUIVenus_InitFaceDistortionModelCommonInfo(long arg0, UIVenus arg1, int arg2, int arg3) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The two ints are not kept; later eye contact calls behave the same whether or not this ran.
     */
    public static boolean CUIVenus_InitialEyeContactModelCommonInfo(long arg0, UIVenus arg1, int arg2, int arg3) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The Object array arg2 is neither read nor written.
     */
    public static void CUIVenus_InitialEyeModelCommonInfo(long arg0, UIVenus arg1, Object[] arg2, int arg3, int arg4) {
        // the engine is not part of this build: nothing to do
    }

    /**
     * False even after CUIVenus_MakeupLiveInitialize or CUIVenus_SetLiveInternalModelPaths, since
     * neither keeps any state.
     */
    public static boolean CUIVenus_IsLiveModelLoaded(long arg0, UIVenus arg1) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * False even after CUIVenus_SetInternalModelPaths, which stores none of its paths.
     */
    public static boolean CUIVenus_IsModelLoaded(long arg0, UIVenus arg1) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The two path strings are not opened, and the out objects arg4 and arg7 are left as passed.
     */
    public static boolean CUIVenus_LoadObject3DModel(long arg0, UIVenus arg1, String arg2, String arg3, Object arg4, boolean arg5, boolean arg6, Object arg7) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * Keeps no state, so it may run any number of times, before or after
     * CUIVenus_MakeupLiveUnInitialize, with the same false result.
     */
    public static boolean CUIVenus_MakeupLiveInitialize(long arg0, UIVenus arg1) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * There is nothing to undo, so the order of initialize and uninitialize calls has no effect.
     */
    public static boolean CUIVenus_MakeupLiveUnInitialize(long arg0, UIVenus arg1) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * None of the arrays is read or written, whatever sizes the int arguments give.
     */
    public static boolean CUIVenus_PreprocessEyeContactModel(long arg0, UIVenus arg1, int[] arg2, byte[] arg3, Object[] arg4, int[] arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int arg11) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The byte array arg2 and the Object array arg3 are left as they are.
     */
    public static boolean CUIVenus_PreprocessEyelashModel(long arg0, UIVenus arg1, byte[] arg2, Object[] arg3, int arg4, int arg5, int arg6, int arg7) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * As with the eyelash model, neither array is read or written.
     */
    public static boolean CUIVenus_PreprocessEyelinerModel(long arg0, UIVenus arg1, byte[] arg2, Object[] arg3, int arg4, int arg5, int arg6, int arg7) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * Neither the int arrays nor the byte arrays arg13 and arg14 are touched.
     */
    public static boolean CUIVenus_PreprocessEyeshadowModel(long arg0, UIVenus arg1, int[] arg2, Object[] arg3, int[] arg4, int[] arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int[] arg11, int arg12, byte[] arg13, byte[] arg14) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The target AlignmentData arg8 is not written, so it keeps its earlier points and no
     * projection back to the source image takes place.
     */
    public static boolean CUIVenus_ProjectAlignmentDataBackToSourceImage(long arg0, UIVenus arg1, long arg2, ImageBuffer arg3, long arg4, UIVenusPipelineSettings arg5, long arg6, AlignmentData arg7, long arg8, AlignmentData arg9) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * Nothing is held, so the answer is false whether or not a makeup image was produced earlier.
     */
    public static boolean CUIVenus_ReleaseMakeupBuffer(long arg0, UIVenus arg1) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * False for any decoder index arg2.
     */
    public static boolean CUIVenus_ResetApngDecoder(long arg0, UIVenus arg1, int arg2) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The frame bytes are not read and the ints and flags are not checked, so any buffer length or
     * frame size is accepted silently.
     */
    public static void CUIVenus_SendFrameBuffer(long arg0, UIVenus arg1, byte[] arg2, int arg3, int arg4, int arg5, boolean arg6, boolean arg7) {
        // the engine is not part of this build: nothing to do
    }

    /**
     * The paths are not kept, so CUIVenus_GetAcneDetectionModelVersion still adds no version after
     * this call.
     */
    public static boolean CUIVenus_SetAcneDetectionModelPaths(long arg0, UIVenus arg1, String arg2, String arg3) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * Neither int is kept.
     */
    public static boolean CUIVenus_SetEventInfo(long arg0, UIVenus arg1, int arg2, int arg3) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * Neither the object nor the byte array arg3 is read, whatever length arg4 gives.
     */
    public static boolean CUIVenus_SetFaceDistortionModel(long arg0, UIVenus arg1, Object arg2, byte[] arg3, int arg4) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The index is not kept; see CUIVenus_GetFirstLookIndex.
     */
    public static boolean CUIVenus_SetFirstLookIndex(long arg0, UIVenus arg1, int arg2) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * None of the four paths is opened or stored, so CUIVenus_IsModelLoaded stays false
     * afterwards.
     */
    public static int CUIVenus_SetInternalModelPaths(long arg0, UIVenus arg1, String arg2, String arg3, String arg4, String arg5, boolean arg6) {
        // the engine is not part of this build: no face, model or result
        return 0;
    }

    /**
     * The three ints are not kept.
     */
    public static boolean CUIVenus_SetLipstickIntensity(long arg0, UIVenus arg1, int arg2, int arg3, int arg4) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The LipstickProfile handle arg8 is not read, so the fields set by
     * new_LipstickProfile__SWIG_1 have no effect here.
     */
    public static boolean CUIVenus_SetLipstickProfile(long arg0, UIVenus arg1, Object arg2, int arg3, Object[] arg4, boolean arg5, int arg6, int arg7, long arg8, LipstickProfile arg9) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * Works as CUIVenus_SetInternalModelPaths does, for the live model that
     * CUIVenus_IsLiveModelLoaded checks.
     */
    public static int CUIVenus_SetLiveInternalModelPaths(long arg0, UIVenus arg1, String arg2, String arg3, String arg4, String arg5, boolean arg6) {
        // the engine is not part of this build: no face, model or result
        return 0;
    }

    /**
     * None of these values is kept. Makeup settings that are stored and read back go through the
     * UIVenusPipelineSettings_config methods instead.
     */
    public static boolean CUIVenus_SetMakeupParameters(long arg0, UIVenus arg1, boolean arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int arg11, int arg12, boolean arg13, boolean arg14, boolean[] arg15, int[] arg16, boolean[] arg17, Object[] arg18, boolean arg19, boolean arg20, boolean arg21, boolean arg22, boolean arg23, boolean arg24) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The number is not kept; see CUIVenus_GetMaxDetectedFaceCount.
     */
    public static boolean CUIVenus_SetMaxDetectedFaceNumber(long arg0, UIVenus arg1, int arg2) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * Neither the flag nor the float strength is kept.
     */
    public static void CUIVenus_SetSkinSmoothFilterStatus(long arg0, UIVenus arg1, boolean arg2, float arg3) {
        // the engine is not part of this build: nothing to do
    }

    /**
     * No sticker array is read, and the int arrays are left as passed.
     */
    public static boolean CUIVenus_SetStickerInfo(long arg0, UIVenus arg1, Object[] arg2, Object[] arg3, Object[] arg4, Object[] arg5, Object[] arg6, Object[] arg7, Object[] arg8, Object[] arg9, int[] arg10, int[] arg11, int[] arg12, int[] arg13, int[] arg14, int[] arg15, int[] arg16, int arg17) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * With no decode ever started, there is nothing to stop.
     */
    public static boolean CUIVenus_StopDecodeApng(long arg0, UIVenus arg1, int arg2) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The three texture byte arrays are not read.
     */
    public static boolean CUIVenus_UpdateBlush3DTexture(long arg0, UIVenus arg1, int arg2, int arg3, byte[] arg4, byte[] arg5, byte[] arg6) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * Neither the Object array nor the ten objects are read.
     */
    public static boolean CUIVenus_UpdateFaceArtAndTattooTexture(long arg0, UIVenus arg1, Object[] arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9, Object arg10, Object arg11) {
        // the engine is not part of this build: nothing is loaded, found or drawn
        return false;
    }

    /**
     * The flag is not stored.
     */
    public static void CUIVenus_setIsHoudini(long arg0, UIVenus arg1, boolean arg2) {
        // the engine is not part of this build: nothing to do
    }

    /**
     * EyeShape has the same five slot keys as AlignmentData (bottom, center, left, right and top),
     * kept on EyeShape handles.
     */
    public static long EyeShape_bottom_get(long cPtr, EyeShape self) {
        return NativeHeap.member(cPtr, "bottom");
    }

    public static void EyeShape_bottom_set(long cPtr, EyeShape self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "bottom", valuePtr);
    }

    public static long EyeShape_center_get(long cPtr, EyeShape self) {
        return NativeHeap.member(cPtr, "center");
    }

    public static void EyeShape_center_set(long cPtr, EyeShape self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "center", valuePtr);
    }

    public static long EyeShape_left_get(long cPtr, EyeShape self) {
        return NativeHeap.member(cPtr, "left");
    }

    public static void EyeShape_left_set(long cPtr, EyeShape self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "left", valuePtr);
    }

    public static long EyeShape_right_get(long cPtr, EyeShape self) {
        return NativeHeap.member(cPtr, "right");
    }

    public static void EyeShape_right_set(long cPtr, EyeShape self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "right", valuePtr);
    }

    public static long EyeShape_top_get(long cPtr, EyeShape self) {
        return NativeHeap.member(cPtr, "top");
    }

    public static void EyeShape_top_set(long cPtr, EyeShape self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "top", valuePtr);
    }

    /**
     * FaceAlignmentData is made of nested handles. Each slot keeps the handle of another record,
     * here a BrowShape, and a reader follows that handle with the nested type's own accessors.
     */
    public static long FaceAlignmentData_browShape_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "browShape");
    }

    public static void FaceAlignmentData_browShape_set(long cPtr, FaceAlignmentData self, long valuePtr, BrowShape value) {
        NativeHeap.setMember(cPtr, "browShape", valuePtr);
    }

    /**
     * centerFeature holds a UISinglePointFeature, whose only point is read through
     * UISinglePointFeature_point_get.
     */
    public static long FaceAlignmentData_centerFeature_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "centerFeature");
    }

    public static void FaceAlignmentData_centerFeature_set(long cPtr, FaceAlignmentData self, long valuePtr, UISinglePointFeature value) {
        NativeHeap.setMember(cPtr, "centerFeature", valuePtr);
    }

    /**
     * facePoint holds a FacePoint, which in turn holds one Shape under "point".
     */
    public static long FaceAlignmentData_facePoint_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "facePoint");
    }

    public static void FaceAlignmentData_facePoint_set(long cPtr, FaceAlignmentData self, long valuePtr, FacePoint value) {
        NativeHeap.setMember(cPtr, "facePoint", valuePtr);
    }

    /**
     * forehead holds a UIFaceForehead, with left, middle and right points.
     */
    public static long FaceAlignmentData_forehead_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "forehead");
    }

    public static void FaceAlignmentData_forehead_set(long cPtr, FaceAlignmentData self, long valuePtr, UIFaceForehead value) {
        NativeHeap.setMember(cPtr, "forehead", valuePtr);
    }

    /**
     * No setter exists for "iris": nothing in this class writes that key, and
     * CUIVenus_GetFaceAlignmentData does not fill it either.
     */
    public static long FaceAlignmentData_iris_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "iris");
    }

    /**
     * Compares the two records through NativeHeap.sameContents rather than by handle, so two
     * distinct handles can count as the same. The wrapper arguments are ignored.
     */
    public static boolean FaceAlignmentData_isSameAs(long cPtr, FaceAlignmentData self, long otherPtr, FaceAlignmentData other) {
        return NativeHeap.sameContents(cPtr, otherPtr);
    }

    /**
     * Every left slot of FaceAlignmentData has a right twin with the same suffix, eight pairs in
     * all. Nothing copies one side to the other, so both must be set separately.
     */
    public static long FaceAlignmentData_leftAlignmentData_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "leftAlignmentData");
    }

    public static void FaceAlignmentData_leftAlignmentData_set(long cPtr, FaceAlignmentData self, long valuePtr, AlignmentData value) {
        NativeHeap.setMember(cPtr, "leftAlignmentData", valuePtr);
    }

    /**
     * "leftEyeShape" holds an EyeShape and "leftEye" a UIFaceEye. These similar keys are separate
     * slots and do not share a value.
     */
    public static long FaceAlignmentData_leftEyeShape_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "leftEyeShape");
    }

    public static void FaceAlignmentData_leftEyeShape_set(long cPtr, FaceAlignmentData self, long valuePtr, EyeShape value) {
        NativeHeap.setMember(cPtr, "leftEyeShape", valuePtr);
    }

    public static long FaceAlignmentData_leftEye_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "leftEye");
    }

    public static void FaceAlignmentData_leftEye_set(long cPtr, FaceAlignmentData self, long valuePtr, UIFaceEye value) {
        NativeHeap.setMember(cPtr, "leftEye", valuePtr);
    }

    /**
     * "leftEyebrow" holds an AlignmentData, the same type as "leftAlignmentData", but under its
     * own key.
     */
    public static long FaceAlignmentData_leftEyebrow_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "leftEyebrow");
    }

    public static void FaceAlignmentData_leftEyebrow_set(long cPtr, FaceAlignmentData self, long valuePtr, AlignmentData value) {
        NativeHeap.setMember(cPtr, "leftEyebrow", valuePtr);
    }

    /**
     * "leftFaceShape" and "leftShape" both take a FaceShape, yet they are separate keys, so
     * setting one leaves the other unchanged.
     */
    public static long FaceAlignmentData_leftFaceShape_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "leftFaceShape");
    }

    public static void FaceAlignmentData_leftFaceShape_set(long cPtr, FaceAlignmentData self, long valuePtr, FaceShape value) {
        NativeHeap.setMember(cPtr, "leftFaceShape", valuePtr);
    }

    /**
     * leftLineSegment holds a LineSegment handle, whose own top and bottom points are reached
     * through the LineSegment accessors.
     */
    public static long FaceAlignmentData_leftLineSegment_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "leftLineSegment");
    }

    public static void FaceAlignmentData_leftLineSegment_set(long cPtr, FaceAlignmentData self, long valuePtr, LineSegment value) {
        NativeHeap.setMember(cPtr, "leftLineSegment", valuePtr);
    }

    /**
     * leftPointPair holds a UIPointPairFeature, whose two points this class lets callers read but
     * not set.
     */
    public static long FaceAlignmentData_leftPointPair_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "leftPointPair");
    }

    public static void FaceAlignmentData_leftPointPair_set(long cPtr, FaceAlignmentData self, long valuePtr, UIPointPairFeature value) {
        NativeHeap.setMember(cPtr, "leftPointPair", valuePtr);
    }

    public static long FaceAlignmentData_leftShape_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "leftShape");
    }

    public static void FaceAlignmentData_leftShape_set(long cPtr, FaceAlignmentData self, long valuePtr, FaceShape value) {
        NativeHeap.setMember(cPtr, "leftShape", valuePtr);
    }

    /**
     * The mouth slot keeps a UIFaceMouth handle, whose sixteen points are read through the
     * UIFaceMouth accessors below.
     */
    public static long FaceAlignmentData_mouth_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "mouth");
    }

    public static void FaceAlignmentData_mouth_set(long cPtr, FaceAlignmentData self, long valuePtr, UIFaceMouth value) {
        NativeHeap.setMember(cPtr, "mouth", valuePtr);
    }

    /**
     * The nose slot keeps a UIFaceNose handle; its "tip" can only be read, through
     * UIFaceNose_tip_get.
     */
    public static long FaceAlignmentData_nose_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "nose");
    }

    public static void FaceAlignmentData_nose_set(long cPtr, FaceAlignmentData self, long valuePtr, UIFaceNose value) {
        NativeHeap.setMember(cPtr, "nose", valuePtr);
    }

    public static long FaceAlignmentData_rightAlignmentData_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "rightAlignmentData");
    }

    public static void FaceAlignmentData_rightAlignmentData_set(long cPtr, FaceAlignmentData self, long valuePtr, AlignmentData value) {
        NativeHeap.setMember(cPtr, "rightAlignmentData", valuePtr);
    }

    public static long FaceAlignmentData_rightEyeShape_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "rightEyeShape");
    }

    public static void FaceAlignmentData_rightEyeShape_set(long cPtr, FaceAlignmentData self, long valuePtr, EyeShape value) {
        NativeHeap.setMember(cPtr, "rightEyeShape", valuePtr);
    }

    public static long FaceAlignmentData_rightEye_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "rightEye");
    }

    public static void FaceAlignmentData_rightEye_set(long cPtr, FaceAlignmentData self, long valuePtr, UIFaceEye value) {
        NativeHeap.setMember(cPtr, "rightEye", valuePtr);
    }

    public static long FaceAlignmentData_rightEyebrow_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "rightEyebrow");
    }

    public static void FaceAlignmentData_rightEyebrow_set(long cPtr, FaceAlignmentData self, long valuePtr, AlignmentData value) {
        NativeHeap.setMember(cPtr, "rightEyebrow", valuePtr);
    }

    public static long FaceAlignmentData_rightFaceShape_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "rightFaceShape");
    }

    public static void FaceAlignmentData_rightFaceShape_set(long cPtr, FaceAlignmentData self, long valuePtr, FaceShape value) {
        NativeHeap.setMember(cPtr, "rightFaceShape", valuePtr);
    }

    public static long FaceAlignmentData_rightLineSegment_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "rightLineSegment");
    }

    public static void FaceAlignmentData_rightLineSegment_set(long cPtr, FaceAlignmentData self, long valuePtr, LineSegment value) {
        NativeHeap.setMember(cPtr, "rightLineSegment", valuePtr);
    }

    public static long FaceAlignmentData_rightPointPair_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "rightPointPair");
    }

    public static void FaceAlignmentData_rightPointPair_set(long cPtr, FaceAlignmentData self, long valuePtr, UIPointPairFeature value) {
        NativeHeap.setMember(cPtr, "rightPointPair", valuePtr);
    }

    public static long FaceAlignmentData_rightShape_get(long cPtr, FaceAlignmentData self) {
        return NativeHeap.member(cPtr, "rightShape");
    }

    public static void FaceAlignmentData_rightShape_set(long cPtr, FaceAlignmentData self, long valuePtr, FaceShape value) {
        NativeHeap.setMember(cPtr, "rightShape", valuePtr);
    }

    /**
     * FacePoint holds a single Shape under "point", the same key name that UISinglePointFeature
     * reads on its own handles.
     */
    public static long FacePoint_point_get(long cPtr, FacePoint self) {
        return NativeHeap.member(cPtr, "point");
    }

    public static void FacePoint_point_set(long cPtr, FacePoint self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "point", valuePtr);
    }

    /**
     * LineSegment keeps two points, "top" and "bottom", each a getter and setter pair.
     */
    public static long LineSegment_bottom_get(long cPtr, LineSegment self) {
        return NativeHeap.member(cPtr, "bottom");
    }

    public static void LineSegment_bottom_set(long cPtr, LineSegment self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "bottom", valuePtr);
    }

    public static long LineSegment_top_get(long cPtr, LineSegment self) {
        return NativeHeap.member(cPtr, "top");
    }

    public static void LineSegment_top_set(long cPtr, LineSegment self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "top", valuePtr);
    }

    /**
     * The count fields are plain ints stored apart from the vectors they describe. Setting
     * basicSkuColorCount does not resize basicSkuIntensities or basicSkuShimmers, so callers must
     * keep them in step.
     */
    public static int LookParameters_basicSkuColorCount_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "basicSkuColorCount");
    }

    public static void LookParameters_basicSkuColorCount_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "basicSkuColorCount", value);
    }

    /**
     * Nothing is returned. The caller passes an IntVector of its own as outPtr, and
     * NativeHeap.assign is given that handle together with the vector found under
     * "basicSkuIntensities".
     */
    public static void LookParameters_basicSkuIntensities_get(long cPtr, LookParameters self, long outPtr, IntVector out) {
        NativeHeap.assign(outPtr, NativeHeap.vectorMember(cPtr, "basicSkuIntensities"));
    }

    /**
     * Only the handle of values is recorded; the getter looks it up again through vectorMember
     * each time it is called.
     */
    public static void LookParameters_basicSkuIntensities_set(long cPtr, LookParameters self, long valuesPtr, IntVector values) {
        NativeHeap.setMember(cPtr, "basicSkuIntensities", valuesPtr);
    }

    public static void LookParameters_basicSkuShimmers_get(long cPtr, LookParameters self, long outPtr, IntVector out) {
        NativeHeap.assign(outPtr, NativeHeap.vectorMember(cPtr, "basicSkuShimmers"));
    }

    public static void LookParameters_basicSkuShimmers_set(long cPtr, LookParameters self, long valuesPtr, IntVector values) {
        NativeHeap.setMember(cPtr, "basicSkuShimmers", valuesPtr);
    }

    /**
     * Each strength and adjustment below is a plain int under its own key, with no range check, so
     * negative or very large values are kept as given.
     */
    public static int LookParameters_blushSkuStrength_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "blushSkuStrength");
    }

    public static void LookParameters_blushSkuStrength_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "blushSkuStrength", value);
    }

    public static int LookParameters_browSkuStrength_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "browSkuStrength");
    }

    public static void LookParameters_browSkuStrength_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "browSkuStrength", value);
    }

    public static int LookParameters_contrast_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "contrast");
    }

    public static void LookParameters_contrast_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "contrast", value);
    }

    public static int LookParameters_currentSkuStrength_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "currentSkuStrength");
    }

    public static void LookParameters_currentSkuStrength_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "currentSkuStrength", value);
    }

    public static int LookParameters_editStateStrength_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "editStateStrength");
    }

    public static void LookParameters_editStateStrength_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "editStateStrength", value);
    }

    public static int LookParameters_eyeSkuStrength_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "eyeSkuStrength");
    }

    public static void LookParameters_eyeSkuStrength_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "eyeSkuStrength", value);
    }

    public static int LookParameters_hairDyeStrength_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "hairDyeStrength");
    }

    public static void LookParameters_hairDyeStrength_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "hairDyeStrength", value);
    }

    public static int LookParameters_lightness_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "lightness");
    }

    public static void LookParameters_lightness_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "lightness", value);
    }

    public static int LookParameters_lipSkuStrength_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "lipSkuStrength");
    }

    public static void LookParameters_lipSkuStrength_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "lipSkuStrength", value);
    }

    public static int LookParameters_opacity_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "opacity");
    }

    public static void LookParameters_opacity_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "opacity", value);
    }

    public static int LookParameters_saturation_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "saturation");
    }

    public static void LookParameters_saturation_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "saturation", value);
    }

    /**
     * The shade counterpart of basicSkuColorCount; it too is independent of the length of
     * shadeSkuIntensities.
     */
    public static int LookParameters_shadeSkuColorCount_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "shadeSkuColorCount");
    }

    public static void LookParameters_shadeSkuColorCount_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "shadeSkuColorCount", value);
    }

    public static void LookParameters_shadeSkuIntensities_get(long cPtr, LookParameters self, long outPtr, IntVector out) {
        NativeHeap.assign(outPtr, NativeHeap.vectorMember(cPtr, "shadeSkuIntensities"));
    }

    public static void LookParameters_shadeSkuIntensities_set(long cPtr, LookParameters self, long valuesPtr, IntVector values) {
        NativeHeap.setMember(cPtr, "shadeSkuIntensities", valuesPtr);
    }

    public static int LookParameters_sharpness_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "sharpness");
    }

    public static void LookParameters_sharpness_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "sharpness", value);
    }

    public static int LookParameters_sizeSkuStrength_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "sizeSkuStrength");
    }

    public static void LookParameters_sizeSkuStrength_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "sizeSkuStrength", value);
    }

    public static int LookParameters_strengthSkuStrength_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "strengthSkuStrength");
    }

    public static void LookParameters_strengthSkuStrength_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "strengthSkuStrength", value);
    }

    public static int LookParameters_strengthSkuValue_get(long cPtr, LookParameters self) {
        return NativeHeap.getInt(cPtr, "strengthSkuValue");
    }

    public static void LookParameters_strengthSkuValue_set(long cPtr, LookParameters self, int value) {
        NativeHeap.setField(cPtr, "strengthSkuValue", value);
    }

    /**
     * A fixed size independent of any image. With SAMPLE_MODEL_IMAGE_WIDTH_get giving 450, the
     * sample model image is 450 by 300, a 3:2 landscape frame.
     */
    public static int SAMPLE_MODEL_IMAGE_HEIGHT_get() {
        return 300;
    }

    public static int SAMPLE_MODEL_IMAGE_WIDTH_get() {
        return 450;
    }

    /**
     * A Shape keeps four corner UIPoint handles beside its own x and y. The corners are separate
     * records, so changing x or y leaves them where they were.
     */
    public static long Shape_bottomLeft_get(long cPtr, Shape self) {
        return NativeHeap.member(cPtr, "bottomLeft");
    }

    public static void Shape_bottomLeft_set(long cPtr, Shape self, long valuePtr, UIPoint value) {
        NativeHeap.setMember(cPtr, "bottomLeft", valuePtr);
    }

    public static long Shape_bottomRight_get(long cPtr, Shape self) {
        return NativeHeap.member(cPtr, "bottomRight");
    }

    public static void Shape_bottomRight_set(long cPtr, Shape self, long valuePtr, UIPoint value) {
        NativeHeap.setMember(cPtr, "bottomRight", valuePtr);
    }

    public static long Shape_topLeft_get(long cPtr, Shape self) {
        return NativeHeap.member(cPtr, "topLeft");
    }

    public static void Shape_topLeft_set(long cPtr, Shape self, long valuePtr, UIPoint value) {
        NativeHeap.setMember(cPtr, "topLeft", valuePtr);
    }

    public static long Shape_topRight_get(long cPtr, Shape self) {
        return NativeHeap.member(cPtr, "topRight");
    }

    public static void Shape_topRight_set(long cPtr, Shape self, long valuePtr, UIPoint value) {
        NativeHeap.setMember(cPtr, "topRight", valuePtr);
    }

    /**
     * Shape keeps floats under "x" and "y", the same key names as UIPoint and UIIntPoint, told
     * apart only by the handle; UIIntPoint stores ints under them.
     */
    public static float Shape_x_get(long cPtr, Shape self) {
        return NativeHeap.getFloat(cPtr, "x");
    }

    public static void Shape_x_set(long cPtr, Shape self, float value) {
        NativeHeap.setField(cPtr, "x", value);
    }

    public static float Shape_y_get(long cPtr, Shape self) {
        return NativeHeap.getFloat(cPtr, "y");
    }

    public static void Shape_y_set(long cPtr, Shape self, float value) {
        NativeHeap.setField(cPtr, "y", value);
    }

    /**
     * Appends the boolean itself, whereas the colour, tattoo colour and int point vectors append
     * record handles through addStruct.
     */
    public static void UIBoolVector_add(long arg0, BoolVector arg1, boolean arg2) {
        NativeHeap.add(arg0, arg2);
    }

    /**
     * Only the colour's handle is appended; the ColorValue wrapper is dropped.
     */
    public static void UIColorVector_add(long arg0, ColorVector arg1, long arg2, ColorValue arg3) {
        NativeHeap.addStruct(arg0, arg2);
    }

    /**
     * RLevel, GLevel and BLevel are also the keys that new_UIColor__SWIG_1 fills, so a colour
     * built either way has the same fields. No range check is made on the levels.
     */
    public static void UIColor_setBLevel(long arg0, ColorValue arg1, int arg2) {
        NativeHeap.setField(arg0, "BLevel", arg2);
    }

    public static void UIColor_setGLevel(long arg0, ColorValue arg1, int arg2) {
        NativeHeap.setField(arg0, "GLevel", arg2);
    }

    public static void UIColor_setRLevel(long arg0, ColorValue arg1, int arg2) {
        NativeHeap.setField(arg0, "RLevel", arg2);
    }

    /**
     * UICurvePoints has setters only; no method in this class reads "start", "middle" or "end".
     */
    public static void UICurvePoints_end_set(long cPtr, UICurvePoints self, long valuePtr, UIPoint value) {
        NativeHeap.setMember(cPtr, "end", valuePtr);
    }

    public static void UICurvePoints_middle_set(long cPtr, UICurvePoints self, long valuePtr, UIPoint value) {
        NativeHeap.setMember(cPtr, "middle", valuePtr);
    }

    public static void UICurvePoints_start_set(long cPtr, UICurvePoints self, long valuePtr, UIPoint value) {
        NativeHeap.setMember(cPtr, "start", valuePtr);
    }

    /**
     * UIFaceEye has four settable slots (bottom, left, right and top) plus the read-only center.
     */
    public static long UIFaceEye_bottom_get(long cPtr, UIFaceEye self) {
        return NativeHeap.member(cPtr, "bottom");
    }

    public static void UIFaceEye_bottom_set(long cPtr, UIFaceEye self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "bottom", valuePtr);
    }

    /**
     * This getter is the only center accessor for UIFaceEye; no method here writes "center" on an
     * eye handle.
     */
    public static long UIFaceEye_center_get(long cPtr, UIFaceEye self) {
        return NativeHeap.member(cPtr, "center");
    }

    public static long UIFaceEye_left_get(long cPtr, UIFaceEye self) {
        return NativeHeap.member(cPtr, "left");
    }

    public static void UIFaceEye_left_set(long cPtr, UIFaceEye self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "left", valuePtr);
    }

    public static long UIFaceEye_right_get(long cPtr, UIFaceEye self) {
        return NativeHeap.member(cPtr, "right");
    }

    public static void UIFaceEye_right_set(long cPtr, UIFaceEye self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "right", valuePtr);
    }

    public static long UIFaceEye_top_get(long cPtr, UIFaceEye self) {
        return NativeHeap.member(cPtr, "top");
    }

    public static void UIFaceEye_top_set(long cPtr, UIFaceEye self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "top", valuePtr);
    }

    /**
     * UIFaceForehead keeps three Shape slots, left, middle and right, each a getter and setter on
     * one key.
     */
    public static long UIFaceForehead_left_get(long arg0, UIFaceForehead arg1) {
        return NativeHeap.member(arg0, "left");
    }

    public static void UIFaceForehead_left_set(long arg0, UIFaceForehead arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "left", arg2);
    }

    public static long UIFaceForehead_middle_get(long arg0, UIFaceForehead arg1) {
        return NativeHeap.member(arg0, "middle");
    }

    public static void UIFaceForehead_middle_set(long arg0, UIFaceForehead arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "middle", arg2);
    }

    public static long UIFaceForehead_right_get(long arg0, UIFaceForehead arg1) {
        return NativeHeap.member(arg0, "right");
    }

    public static void UIFaceForehead_right_set(long arg0, UIFaceForehead arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "right", arg2);
    }

    /**
     * The String itself becomes the element. UIFaceModelCacheVector_get casts elements back to
     * String, so only strings belong in this vector.
     */
    public static void UIFaceModelCacheVector_add(long arg0, UIFaceModelCacheVector arg1, String arg2) {
        NativeHeap.add(arg0, arg2);
    }

    /**
     * A non-string element makes the cast throw ClassCastException; bounds checking is left to
     * NativeHeap.element.
     */
    public static String UIFaceModelCacheVector_get(long arg0, UIFaceModelCacheVector arg1, int arg2) {
        return (String) NativeHeap.element(arg0, arg2);
    }

    /**
     * The int size is widened to the long the wrappers take.
     */
    public static long UIFaceModelCacheVector_size(long arg0, UIFaceModelCacheVector arg1) {
        return NativeHeap.size(arg0);
    }

    /**
     * UIFaceMouth has sixteen Shape slots, each a getter and setter on one key. The numbered lip
     * keys bottomLip1, bottomLip2, topLip1 and topLip2 are four separate slots.
     */
    public static long UIFaceMouth_bottomLip1_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "bottomLip1");
    }

    public static void UIFaceMouth_bottomLip1_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "bottomLip1", arg2);
    }

    public static long UIFaceMouth_bottomLip2_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "bottomLip2");
    }

    public static void UIFaceMouth_bottomLip2_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "bottomLip2", arg2);
    }

    /**
     * The ten interp keys form five left and right pairs (Bottom, Inner, Lower, Top and Upper),
     * and each side is set on its own.
     */
    public static long UIFaceMouth_interpBottomLeft_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "interpBottomLeft");
    }

    public static void UIFaceMouth_interpBottomLeft_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "interpBottomLeft", arg2);
    }

    public static long UIFaceMouth_interpBottomRight_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "interpBottomRight");
    }

    public static void UIFaceMouth_interpBottomRight_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "interpBottomRight", arg2);
    }

    public static long UIFaceMouth_interpInnerLeft_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "interpInnerLeft");
    }

    public static void UIFaceMouth_interpInnerLeft_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "interpInnerLeft", arg2);
    }

    public static long UIFaceMouth_interpInnerRight_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "interpInnerRight");
    }

    public static void UIFaceMouth_interpInnerRight_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "interpInnerRight", arg2);
    }

    public static long UIFaceMouth_interpLowerLeft_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "interpLowerLeft");
    }

    public static void UIFaceMouth_interpLowerLeft_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "interpLowerLeft", arg2);
    }

    public static long UIFaceMouth_interpLowerRight_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "interpLowerRight");
    }

    public static void UIFaceMouth_interpLowerRight_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "interpLowerRight", arg2);
    }

    public static long UIFaceMouth_interpTopLeft_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "interpTopLeft");
    }

    public static void UIFaceMouth_interpTopLeft_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "interpTopLeft", arg2);
    }

    public static long UIFaceMouth_interpTopRight_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "interpTopRight");
    }

    public static void UIFaceMouth_interpTopRight_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "interpTopRight", arg2);
    }

    public static long UIFaceMouth_interpUpperLeft_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "interpUpperLeft");
    }

    public static void UIFaceMouth_interpUpperLeft_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "interpUpperLeft", arg2);
    }

    public static long UIFaceMouth_interpUpperRight_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "interpUpperRight");
    }

    public static void UIFaceMouth_interpUpperRight_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "interpUpperRight", arg2);
    }

    /**
     * The two mouth corners are stored apart from the interp points, under "leftCorner" and
     * "rightCorner".
     */
    public static long UIFaceMouth_leftCorner_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "leftCorner");
    }

    public static void UIFaceMouth_leftCorner_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "leftCorner", arg2);
    }

    public static long UIFaceMouth_rightCorner_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "rightCorner");
    }

    public static void UIFaceMouth_rightCorner_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "rightCorner", arg2);
    }

    public static long UIFaceMouth_topLip1_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "topLip1");
    }

    public static void UIFaceMouth_topLip1_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "topLip1", arg2);
    }

    public static long UIFaceMouth_topLip2_get(long arg0, UIFaceMouth arg1) {
        return NativeHeap.member(arg0, "topLip2");
    }

    public static void UIFaceMouth_topLip2_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "topLip2", arg2);
    }

    /**
     * UIFaceNose has five point slots: bottom, left, right and top have setters, and tip has only
     * a getter.
     */
    public static long UIFaceNose_bottom_get(long cPtr, UIFaceNose self) {
        return NativeHeap.member(cPtr, "bottom");
    }

    public static void UIFaceNose_bottom_set(long cPtr, UIFaceNose self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "bottom", valuePtr);
    }

    public static long UIFaceNose_left_get(long cPtr, UIFaceNose self) {
        return NativeHeap.member(cPtr, "left");
    }

    public static void UIFaceNose_left_set(long cPtr, UIFaceNose self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "left", valuePtr);
    }

    public static long UIFaceNose_right_get(long cPtr, UIFaceNose self) {
        return NativeHeap.member(cPtr, "right");
    }

    public static void UIFaceNose_right_set(long cPtr, UIFaceNose self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "right", valuePtr);
    }

    /**
     * Read-only: there is no UIFaceNose_tip_set, so "tip" is written by no method in this class.
     */
    public static long UIFaceNose_tip_get(long cPtr, UIFaceNose self) {
        return NativeHeap.member(cPtr, "tip");
    }

    public static long UIFaceNose_top_get(long cPtr, UIFaceNose self) {
        return NativeHeap.member(cPtr, "top");
    }

    public static void UIFaceNose_top_set(long cPtr, UIFaceNose self, long valuePtr, Shape value) {
        NativeHeap.setMember(cPtr, "top", valuePtr);
    }

    /**
     * The element at index arg2 is turned back into a handle with handleOf, so the caller receives
     * a handle it can wrap rather than the record object.
     */
    public static long UIFaceRectVector_get(long arg0, FaceRectVector arg1, int arg2) {
        return NativeHeap.handleOf(NativeHeap.element(arg0, arg2));
    }

    /**
     * The edges are ints under the capitalised keys Left, Top, Right and Bottom. Nothing checks
     * Left <= Right or Top <= Bottom, so an inverted rectangle is stored as given.
     */
    public static int UIFaceRect_getBottom(long arg0, FaceRect arg1) {
        return NativeHeap.getInt(arg0, "Bottom");
    }

    public static int UIFaceRect_getLeft(long arg0, FaceRect arg1) {
        return NativeHeap.getInt(arg0, "Left");
    }

    public static int UIFaceRect_getRight(long arg0, FaceRect arg1) {
        return NativeHeap.getInt(arg0, "Right");
    }

    public static int UIFaceRect_getTop(long arg0, FaceRect arg1) {
        return NativeHeap.getInt(arg0, "Top");
    }

    public static void UIFaceRect_setBottom(long arg0, FaceRect arg1, int arg2) {
        NativeHeap.setField(arg0, "Bottom", arg2);
    }

    public static void UIFaceRect_setLeft(long arg0, FaceRect arg1, int arg2) {
        NativeHeap.setField(arg0, "Left", arg2);
    }

    public static void UIFaceRect_setRight(long arg0, FaceRect arg1, int arg2) {
        NativeHeap.setField(arg0, "Right", arg2);
    }

    public static void UIFaceRect_setTop(long arg0, FaceRect arg1, int arg2) {
        NativeHeap.setField(arg0, "Top", arg2);
    }

    /**
     * FaceShape keeps two Shape slots, "shape1" and "shape2".
     */
    public static long UIFaceShape_shape1_get(long arg0, FaceShape arg1) {
        return NativeHeap.member(arg0, "shape1");
    }

    public static void UIFaceShape_shape1_set(long arg0, FaceShape arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "shape1", arg2);
    }

    public static long UIFaceShape_shape2_get(long arg0, FaceShape arg1) {
        return NativeHeap.member(arg0, "shape2");
    }

    public static void UIFaceShape_shape2_set(long arg0, FaceShape arg1, long arg2, Shape arg3) {
        NativeHeap.setMember(arg0, "shape2", arg2);
    }

    /**
     * Appends the tattoo colour's handle, as the colour and int point vectors do.
     */
    public static void UIFaceTattooColorVector_add(long arg0, FaceTattooColorVector arg1, long arg2, FaceTattooColor arg3) {
        NativeHeap.addStruct(arg0, arg2);
    }

    /**
     * The ratio, brightness, contrast and luminance setters each write one int under a capitalised
     * key; ColorAdjustable is the only boolean among them.
     */
    public static void UIFaceTattooColor_setBRatio(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "BRatio", arg2);
    }

    public static void UIFaceTattooColor_setBrightness(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "Brightness", arg2);
    }

    public static void UIFaceTattooColor_setColorAdjustable(long arg0, FaceTattooColor arg1, boolean arg2) {
        NativeHeap.setField(arg0, "ColorAdjustable", arg2);
    }

    /**
     * The contrast is given as two points, first and second, each with an Oldy and a Newy key:
     * four independent ints that may be set in any order.
     */
    public static void UIFaceTattooColor_setContrastFirstNewy(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "ContrastFirstNewy", arg2);
    }

    public static void UIFaceTattooColor_setContrastFirstOldy(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "ContrastFirstOldy", arg2);
    }

    public static void UIFaceTattooColor_setContrastSecondNewy(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "ContrastSecondNewy", arg2);
    }

    public static void UIFaceTattooColor_setContrastSecondOldy(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "ContrastSecondOldy", arg2);
    }

    public static void UIFaceTattooColor_setGRatio(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "GRatio", arg2);
    }

    public static void UIFaceTattooColor_setLuminanceParameter(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "LuminanceParameter", arg2);
    }

    public static void UIFaceTattooColor_setRRatio(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "RRatio", arg2);
    }

    /**
     * Appends the int point's handle; the IntPoint wrapper is dropped.
     */
    public static void UIIntPointVector_add(long arg0, IntPointVector arg1, long arg2, IntPoint arg3) {
        NativeHeap.addStruct(arg0, arg2);
    }

    /**
     * UIIntPoint keeps ints under "x" and "y", while Shape and UIPoint keep floats under the same
     * names on their own handles.
     */
    public static void UIIntPoint_x_set(long arg0, IntPoint arg1, int arg2) {
        NativeHeap.setField(arg0, "x", arg2);
    }

    public static void UIIntPoint_y_set(long arg0, IntPoint arg1, int arg2) {
        NativeHeap.setField(arg0, "y", arg2);
    }

    /**
     * The int is boxed into the element, and UIIntVector_get converts it back.
     */
    public static void UIIntVector_add(long arg0, IntVector arg1, int arg2) {
        NativeHeap.add(arg0, arg2);
    }

    /**
     * Casting to Number and calling intValue returns any numeric element as an int. A long element
     * 4294967297 would come back as 1, and a non-number element throws ClassCastException.
     */
    public static int UIIntVector_get(long arg0, IntVector arg1, int arg2) {
        return ((Number) NativeHeap.element(arg0, arg2)).intValue();
    }

    public static long UIIntVector_size(long arg0, IntVector arg1) {
        return NativeHeap.size(arg0);
    }

    /**
     * Only a getter exists: no method in this class writes "Value", CUIVenus_GetIrisRadius
     * included.
     */
    public static float UIIrisRadius_getValue(long arg0, IrisRadius arg1) {
        return NativeHeap.getFloat(arg0, "Value");
    }

    /**
     * The points of a UIPointPairFeature can be read here but not written; neither "firstPoint"
     * nor "secondPoint" has a setter in this class.
     */
    public static long UIPointPairFeature_firstPoint_get(long cPtr, UIPointPairFeature self) {
        return NativeHeap.member(cPtr, "firstPoint");
    }

    public static long UIPointPairFeature_secondPoint_get(long cPtr, UIPointPairFeature self) {
        return NativeHeap.member(cPtr, "secondPoint");
    }

    /**
     * UIPoint keeps floats under "x" and "y". Because the getter and setter share each key, the
     * value set through setX is the one getX asks for.
     */
    public static float UIPoint_x_get(long cPtr, UIPoint self) {
        return NativeHeap.getFloat(cPtr, "x");
    }

    public static void UIPoint_x_set(long cPtr, UIPoint self, float value) {
        NativeHeap.setField(cPtr, "x", value);
    }

    public static float UIPoint_y_get(long cPtr, UIPoint self) {
        return NativeHeap.getFloat(cPtr, "y");
    }

    public static void UIPoint_y_set(long cPtr, UIPoint self, float value) {
        NativeHeap.setField(cPtr, "y", value);
    }

    /**
     * UIQuadrangle has setters only; nothing in this class reads "left", "upper", "right" or
     * "lower" back from it.
     */
    public static void UIQuadrangle_left_set(long cPtr, UIQuadrangle self, long valuePtr, UIPoint value) {
        NativeHeap.setMember(cPtr, "left", valuePtr);
    }

    public static void UIQuadrangle_lower_set(long cPtr, UIQuadrangle self, long valuePtr, UIPoint value) {
        NativeHeap.setMember(cPtr, "lower", valuePtr);
    }

    public static void UIQuadrangle_right_set(long cPtr, UIQuadrangle self, long valuePtr, UIPoint value) {
        NativeHeap.setMember(cPtr, "right", valuePtr);
    }

    public static void UIQuadrangle_upper_set(long cPtr, UIQuadrangle self, long valuePtr, UIPoint value) {
        NativeHeap.setMember(cPtr, "upper", valuePtr);
    }

    /**
     * Read-only like UIFaceNose_tip_get: no method here writes "point" on a UISinglePointFeature
     * handle, though FacePoint_point_set uses the same key on FacePoint handles.
     */
    public static long UISinglePointFeature_point_get(long cPtr, UISinglePointFeature self) {
        return NativeHeap.member(cPtr, "point");
    }

    /**
     * UITransform keeps a single float under "Scale", which is both read and written here.
     */
    public static float UITransform_getScale(long arg0, UITransform arg1) {
        return NativeHeap.getFloat(arg0, "Scale");
    }

    public static void UITransform_setScale(long arg0, UITransform arg1, float arg2) {
        NativeHeap.setField(arg0, "Scale", arg2);
    }

    /**
     * Every config method follows one pattern. It sets the flag key, here "AntiShine", to true and
     * stores its arguments under "AntiShine.arg0" onward. A later call writes the same keys again,
     * and no method here sets a config flag back to false.
     */
    public static void UIVenusPipelineSettings_configAntiShine(long arg0, UIVenusPipelineSettings arg1, int arg2) {
        NativeHeap.setField(arg0, "AntiShine", true);
        NativeHeap.setField(arg0, "AntiShine.arg0", arg2);
    }

    public static void UIVenusPipelineSettings_configAutoSpotRemoval(long arg0, UIVenusPipelineSettings arg1, boolean arg2) {
        NativeHeap.setField(arg0, "AutoSpotRemoval", true);
        NativeHeap.setField(arg0, "AutoSpotRemoval.arg0", arg2);
    }

    /**
     * The argN numbers count only kept values and skip the wrapper arguments. arg2 goes to
     * "Blush.arg0", the colour handle arg3 goes to "Blush.arg1" through setMember, and the strings
     * arg5 and arg6 and the flag arg7 go to "Blush.arg2" to "Blush.arg4".
     */
    public static void UIVenusPipelineSettings_configBlush(long arg0, UIVenusPipelineSettings arg1, int arg2, long arg3, ColorValue arg4, String arg5, String arg6, boolean arg7) {
        NativeHeap.setField(arg0, "Blush", true);
        NativeHeap.setField(arg0, "Blush.arg0", arg2);
        NativeHeap.setMember(arg0, "Blush.arg1", arg3);
        NativeHeap.setField(arg0, "Blush.arg2", arg5);
        NativeHeap.setField(arg0, "Blush.arg3", arg6);
        NativeHeap.setField(arg0, "Blush.arg4", arg7);
    }

    /**
     * The record handles arg3, arg5 and arg7 are stored with setMember, and their wrappers arg4,
     * arg6 and arg8 are skipped, which is why the stored numbers run lower than the parameter
     * numbers.
     */
    public static void UIVenusPipelineSettings_configDoubleEyelid(long arg0, UIVenusPipelineSettings arg1, int arg2, long arg3, ColorValue arg4, long arg5, UIFaceModelCacheVector arg6, long arg7, TransformMatrixVector arg8) {
        NativeHeap.setField(arg0, "DoubleEyelid", true);
        NativeHeap.setField(arg0, "DoubleEyelid.arg0", arg2);
        NativeHeap.setMember(arg0, "DoubleEyelid.arg1", arg3);
        NativeHeap.setMember(arg0, "DoubleEyelid.arg2", arg5);
        NativeHeap.setMember(arg0, "DoubleEyelid.arg3", arg7);
    }

    public static void UIVenusPipelineSettings_configEyeBagRemoval(long arg0, UIVenusPipelineSettings arg1, int arg2) {
        NativeHeap.setField(arg0, "EyeBagRemoval", true);
        NativeHeap.setField(arg0, "EyeBagRemoval.arg0", arg2);
    }

    /**
     * The getters below depend on this layout: intensity arg2 is "EyeContact.arg0", colour arg3 is
     * "arg1", the iris radii arg4 and arg5 are "arg2" and "arg3", and the handles of the colour
     * vector arg6, model cache arg8 and mask cache arg10 are "arg4" to "arg6". Reordering these
     * lines breaks those getters.
     */
    public static void UIVenusPipelineSettings_configEyeContact(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, float arg4, float arg5, long arg6, ColorVector arg7, long arg8, UIFaceModelCacheVector arg9, long arg10, UIFaceModelCacheVector arg11) {
        NativeHeap.setField(arg0, "EyeContact", true);
        NativeHeap.setField(arg0, "EyeContact.arg0", arg2);
        NativeHeap.setField(arg0, "EyeContact.arg1", arg3);
        NativeHeap.setField(arg0, "EyeContact.arg2", arg4);
        NativeHeap.setField(arg0, "EyeContact.arg3", arg5);
        NativeHeap.setMember(arg0, "EyeContact.arg4", arg6);
        NativeHeap.setMember(arg0, "EyeContact.arg5", arg8);
        NativeHeap.setMember(arg0, "EyeContact.arg6", arg10);
    }

    public static void UIVenusPipelineSettings_configEyeEnlarge(long arg0, UIVenusPipelineSettings arg1, int arg2) {
        NativeHeap.setField(arg0, "EyeEnlarge", true);
        NativeHeap.setField(arg0, "EyeEnlarge.arg0", arg2);
    }

    /**
     * Twenty-four values are kept, "Eyebrow.arg0" to "Eyebrow.arg23". The mode arg18 lands in
     * "Eyebrow.arg9", which UIVenusPipelineSettings_getEyebrowMode reads and updateEyebrowMode
     * rewrites. The overload configEyebrow__SWIG_1 writes the same keys, so whichever runs last
     * decides them.
     */
    public static void UIVenusPipelineSettings_configEyebrow(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, ColorValue arg5, long arg6, UIFaceModelCacheVector arg7, long arg8, EyebrowMatrix arg9, long arg10, EyebrowMatrix arg11, long arg12, EyebrowMatrix arg13, long arg14, EyebrowMatrix arg15, long arg16, EyebrowMatrix arg17, int arg18, int arg19, long arg20, AlignmentData arg21, long arg22, AlignmentData arg23, int arg24, int arg25, int arg26, int arg27, int arg28, int arg29, int arg30, int arg31, boolean arg32, boolean arg33, boolean arg34) {
        NativeHeap.setField(arg0, "Eyebrow", true);
        NativeHeap.setField(arg0, "Eyebrow.arg0", arg2);
        NativeHeap.setField(arg0, "Eyebrow.arg1", arg3);
        NativeHeap.setMember(arg0, "Eyebrow.arg2", arg4);
        NativeHeap.setMember(arg0, "Eyebrow.arg3", arg6);
        NativeHeap.setMember(arg0, "Eyebrow.arg4", arg8);
        NativeHeap.setMember(arg0, "Eyebrow.arg5", arg10);
        NativeHeap.setMember(arg0, "Eyebrow.arg6", arg12);
        NativeHeap.setMember(arg0, "Eyebrow.arg7", arg14);
        NativeHeap.setMember(arg0, "Eyebrow.arg8", arg16);
        NativeHeap.setField(arg0, "Eyebrow.arg9", arg18);
        NativeHeap.setField(arg0, "Eyebrow.arg10", arg19);
        NativeHeap.setMember(arg0, "Eyebrow.arg11", arg20);
        NativeHeap.setMember(arg0, "Eyebrow.arg12", arg22);
        NativeHeap.setField(arg0, "Eyebrow.arg13", arg24);
        NativeHeap.setField(arg0, "Eyebrow.arg14", arg25);
        NativeHeap.setField(arg0, "Eyebrow.arg15", arg26);
        NativeHeap.setField(arg0, "Eyebrow.arg16", arg27);
        NativeHeap.setField(arg0, "Eyebrow.arg17", arg28);
        NativeHeap.setField(arg0, "Eyebrow.arg18", arg29);
        NativeHeap.setField(arg0, "Eyebrow.arg19", arg30);
        NativeHeap.setField(arg0, "Eyebrow.arg20", arg31);
        NativeHeap.setField(arg0, "Eyebrow.arg21", arg32);
        NativeHeap.setField(arg0, "Eyebrow.arg22", arg33);
        NativeHeap.setField(arg0, "Eyebrow.arg23", arg34);
    }

    /**
     * UIVenusPipelineSettings_getOriginalEyeBrow reads these two keys back: the handle arg2 from
     * "EyebrowBasePoints.arg0" and arg4 from "EyebrowBasePoints.arg1".
     */
    public static void UIVenusPipelineSettings_configEyebrowBasePoints(long arg0, UIVenusPipelineSettings arg1, long arg2, AlignmentData arg3, long arg4, AlignmentData arg5) {
        NativeHeap.setField(arg0, "EyebrowBasePoints", true);
        NativeHeap.setMember(arg0, "EyebrowBasePoints.arg0", arg2);
        NativeHeap.setMember(arg0, "EyebrowBasePoints.arg1", arg4);
    }

    /**
     * Each side has its own flag key, so configuring the left tattoo does not enable the right
     * one. The two int arguments come first, then the cache and matrix vector handles.
     */
    public static void UIVenusPipelineSettings_configEyebrowTattooLeft(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7) {
        NativeHeap.setField(arg0, "EyebrowTattooLeft", true);
        NativeHeap.setField(arg0, "EyebrowTattooLeft.arg0", arg2);
        NativeHeap.setField(arg0, "EyebrowTattooLeft.arg1", arg3);
        NativeHeap.setMember(arg0, "EyebrowTattooLeft.arg2", arg4);
        NativeHeap.setMember(arg0, "EyebrowTattooLeft.arg3", arg6);
    }

    public static void UIVenusPipelineSettings_configEyebrowTattooRight(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7) {
        NativeHeap.setField(arg0, "EyebrowTattooRight", true);
        NativeHeap.setField(arg0, "EyebrowTattooRight.arg0", arg2);
        NativeHeap.setField(arg0, "EyebrowTattooRight.arg1", arg3);
        NativeHeap.setMember(arg0, "EyebrowTattooRight.arg2", arg4);
        NativeHeap.setMember(arg0, "EyebrowTattooRight.arg3", arg6);
    }

    /**
     * The last int, arg9, follows the three handles and lands in "Eyelash.arg4".
     */
    public static void UIVenusPipelineSettings_configEyelash(long arg0, UIVenusPipelineSettings arg1, int arg2, long arg3, ColorValue arg4, long arg5, UIFaceModelCacheVector arg6, long arg7, TransformMatrixVector arg8, int arg9) {
        NativeHeap.setField(arg0, "Eyelash", true);
        NativeHeap.setField(arg0, "Eyelash.arg0", arg2);
        NativeHeap.setMember(arg0, "Eyelash.arg1", arg3);
        NativeHeap.setMember(arg0, "Eyelash.arg2", arg5);
        NativeHeap.setMember(arg0, "Eyelash.arg3", arg7);
        NativeHeap.setField(arg0, "Eyelash.arg4", arg9);
    }

    /**
     * The four eyelash tattoo methods share one argument list but write four separate key
     * families, one per eye and lid.
     */
    public static void UIVenusPipelineSettings_configEyelashTattooLeftLower(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7) {
        NativeHeap.setField(arg0, "EyelashTattooLeftLower", true);
        NativeHeap.setField(arg0, "EyelashTattooLeftLower.arg0", arg2);
        NativeHeap.setField(arg0, "EyelashTattooLeftLower.arg1", arg3);
        NativeHeap.setMember(arg0, "EyelashTattooLeftLower.arg2", arg4);
        NativeHeap.setMember(arg0, "EyelashTattooLeftLower.arg3", arg6);
    }

    public static void UIVenusPipelineSettings_configEyelashTattooLeftUpper(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7) {
        NativeHeap.setField(arg0, "EyelashTattooLeftUpper", true);
        NativeHeap.setField(arg0, "EyelashTattooLeftUpper.arg0", arg2);
        NativeHeap.setField(arg0, "EyelashTattooLeftUpper.arg1", arg3);
        NativeHeap.setMember(arg0, "EyelashTattooLeftUpper.arg2", arg4);
        NativeHeap.setMember(arg0, "EyelashTattooLeftUpper.arg3", arg6);
    }

    public static void UIVenusPipelineSettings_configEyelashTattooRightLower(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7) {
        NativeHeap.setField(arg0, "EyelashTattooRightLower", true);
        NativeHeap.setField(arg0, "EyelashTattooRightLower.arg0", arg2);
        NativeHeap.setField(arg0, "EyelashTattooRightLower.arg1", arg3);
        NativeHeap.setMember(arg0, "EyelashTattooRightLower.arg2", arg4);
        NativeHeap.setMember(arg0, "EyelashTattooRightLower.arg3", arg6);
    }

    public static void UIVenusPipelineSettings_configEyelashTattooRightUpper(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7) {
        NativeHeap.setField(arg0, "EyelashTattooRightUpper", true);
        NativeHeap.setField(arg0, "EyelashTattooRightUpper.arg0", arg2);
        NativeHeap.setField(arg0, "EyelashTattooRightUpper.arg1", arg3);
        NativeHeap.setMember(arg0, "EyelashTattooRightUpper.arg2", arg4);
        NativeHeap.setMember(arg0, "EyelashTattooRightUpper.arg3", arg6);
    }

    /**
     * Same layout as configEyelash, under the "Eyeliner" keys.
     */
    public static void UIVenusPipelineSettings_configEyeliner(long arg0, UIVenusPipelineSettings arg1, int arg2, long arg3, ColorValue arg4, long arg5, UIFaceModelCacheVector arg6, long arg7, TransformMatrixVector arg8, int arg9) {
        NativeHeap.setField(arg0, "Eyeliner", true);
        NativeHeap.setField(arg0, "Eyeliner.arg0", arg2);
        NativeHeap.setMember(arg0, "Eyeliner.arg1", arg3);
        NativeHeap.setMember(arg0, "Eyeliner.arg2", arg5);
        NativeHeap.setMember(arg0, "Eyeliner.arg3", arg7);
        NativeHeap.setField(arg0, "Eyeliner.arg4", arg9);
    }

    public static void UIVenusPipelineSettings_configEyelinerTattooLeft(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7) {
        NativeHeap.setField(arg0, "EyelinerTattooLeft", true);
        NativeHeap.setField(arg0, "EyelinerTattooLeft.arg0", arg2);
        NativeHeap.setField(arg0, "EyelinerTattooLeft.arg1", arg3);
        NativeHeap.setMember(arg0, "EyelinerTattooLeft.arg2", arg4);
        NativeHeap.setMember(arg0, "EyelinerTattooLeft.arg3", arg6);
    }

    public static void UIVenusPipelineSettings_configEyelinerTattooRight(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7) {
        NativeHeap.setField(arg0, "EyelinerTattooRight", true);
        NativeHeap.setField(arg0, "EyelinerTattooRight.arg0", arg2);
        NativeHeap.setField(arg0, "EyelinerTattooRight.arg1", arg3);
        NativeHeap.setMember(arg0, "EyelinerTattooRight.arg2", arg4);
        NativeHeap.setMember(arg0, "EyelinerTattooRight.arg3", arg6);
    }

    /**
     * Unlike most config methods, this one starts with vector handles, so "Eyeshadow.arg0" is the
     * handle arg2, and the only plain value, arg14, lands last in "Eyeshadow.arg6".
     */
    public static void UIVenusPipelineSettings_configEyeshadow(long arg0, UIVenusPipelineSettings arg1, long arg2, IntVector arg3, long arg4, ColorVector arg5, long arg6, IntVector arg7, long arg8, UIFaceModelCacheVector arg9, long arg10, TransformMatrixVector arg11, long arg12, IntVector arg13, int arg14) {
        NativeHeap.setField(arg0, "Eyeshadow", true);
        NativeHeap.setMember(arg0, "Eyeshadow.arg0", arg2);
        NativeHeap.setMember(arg0, "Eyeshadow.arg1", arg4);
        NativeHeap.setMember(arg0, "Eyeshadow.arg2", arg6);
        NativeHeap.setMember(arg0, "Eyeshadow.arg3", arg8);
        NativeHeap.setMember(arg0, "Eyeshadow.arg4", arg10);
        NativeHeap.setMember(arg0, "Eyeshadow.arg5", arg12);
        NativeHeap.setField(arg0, "Eyeshadow.arg6", arg14);
    }

    public static void UIVenusPipelineSettings_configEyeshadowTattooLeft(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7) {
        NativeHeap.setField(arg0, "EyeshadowTattooLeft", true);
        NativeHeap.setField(arg0, "EyeshadowTattooLeft.arg0", arg2);
        NativeHeap.setField(arg0, "EyeshadowTattooLeft.arg1", arg3);
        NativeHeap.setMember(arg0, "EyeshadowTattooLeft.arg2", arg4);
        NativeHeap.setMember(arg0, "EyeshadowTattooLeft.arg3", arg6);
    }

    public static void UIVenusPipelineSettings_configEyeshadowTattooRight(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7) {
        NativeHeap.setField(arg0, "EyeshadowTattooRight", true);
        NativeHeap.setField(arg0, "EyeshadowTattooRight.arg0", arg2);
        NativeHeap.setField(arg0, "EyeshadowTattooRight.arg1", arg3);
        NativeHeap.setMember(arg0, "EyeshadowTattooRight.arg2", arg4);
        NativeHeap.setMember(arg0, "EyeshadowTattooRight.arg3", arg6);
    }

    /**
     * configFaceArt and configFaceWidget take the same four vector handles but write separate
     * "FaceArt" and "FaceWidget" keys, so both can be enabled at once.
     */
    public static void UIVenusPipelineSettings_configFaceArt(long arg0, UIVenusPipelineSettings arg1, long arg2, UIFaceModelCacheVector arg3, long arg4, IntPointVector arg5, long arg6, FaceTattooColorVector arg7, long arg8, BoolVector arg9) {
        NativeHeap.setField(arg0, "FaceArt", true);
        NativeHeap.setMember(arg0, "FaceArt.arg0", arg2);
        NativeHeap.setMember(arg0, "FaceArt.arg1", arg4);
        NativeHeap.setMember(arg0, "FaceArt.arg2", arg6);
        NativeHeap.setMember(arg0, "FaceArt.arg3", arg8);
    }

    /**
     * The int lands in "FaceContour.arg0", a different key from "FaceContourPattern.arg0", so this
     * setting and configFaceContourPattern do not overwrite each other.
     */
    public static void UIVenusPipelineSettings_configFaceContour(long arg0, UIVenusPipelineSettings arg1, int arg2) {
        NativeHeap.setField(arg0, "FaceContour", true);
        NativeHeap.setField(arg0, "FaceContour.arg0", arg2);
    }

    /**
     * One int comes first, then seven vector handles, which go to "FaceContourPattern.arg1" to
     * "arg7".
     */
    public static void UIVenusPipelineSettings_configFaceContourPattern(long arg0, UIVenusPipelineSettings arg1, int arg2, long arg3, IntVector arg4, long arg5, IntVector arg6, long arg7, ColorVector arg8, long arg9, IntVector arg10, long arg11, UIFaceModelCacheVector arg12, long arg13, IntPointVector arg14, long arg15, BoolVector arg16) {
        NativeHeap.setField(arg0, "FaceContourPattern", true);
        NativeHeap.setField(arg0, "FaceContourPattern.arg0", arg2);
        NativeHeap.setMember(arg0, "FaceContourPattern.arg1", arg3);
        NativeHeap.setMember(arg0, "FaceContourPattern.arg2", arg5);
        NativeHeap.setMember(arg0, "FaceContourPattern.arg3", arg7);
        NativeHeap.setMember(arg0, "FaceContourPattern.arg4", arg9);
        NativeHeap.setMember(arg0, "FaceContourPattern.arg5", arg11);
        NativeHeap.setMember(arg0, "FaceContourPattern.arg6", arg13);
        NativeHeap.setMember(arg0, "FaceContourPattern.arg7", arg15);
    }

    /**
     * queryFaceRect reads "FaceData.arg0", the face rectangle handle arg2, and queryFeaturePoints
     * reads "FaceData.arg1", the alignment data handle arg4. The two tracker handles go to "arg2"
     * and "arg3".
     */
    public static void UIVenusPipelineSettings_configFaceData(long arg0, UIVenusPipelineSettings arg1, long arg2, FaceRect arg3, long arg4, FaceAlignmentData arg5, long arg6, FaceTrackerData arg7, long arg8, FaceTrackerData arg9) {
        NativeHeap.setField(arg0, "FaceData", true);
        NativeHeap.setMember(arg0, "FaceData.arg0", arg2);
        NativeHeap.setMember(arg0, "FaceData.arg1", arg4);
        NativeHeap.setMember(arg0, "FaceData.arg2", arg6);
        NativeHeap.setMember(arg0, "FaceData.arg3", arg8);
    }

    /**
     * FaceReshape keeps one int, like the other single-strength effects AntiShine, EyeBagRemoval,
     * EyeEnlarge, FaceContour, NoseEnhancement, SkinSmooth and SparkleEye.
     */
    public static void UIVenusPipelineSettings_configFaceReshape(long arg0, UIVenusPipelineSettings arg1, int arg2) {
        NativeHeap.setField(arg0, "FaceReshape", true);
        NativeHeap.setField(arg0, "FaceReshape.arg0", arg2);
    }

    public static void UIVenusPipelineSettings_configFaceWidget(long arg0, UIVenusPipelineSettings arg1, long arg2, UIFaceModelCacheVector arg3, long arg4, IntPointVector arg5, long arg6, FaceTattooColorVector arg7, long arg8, BoolVector arg9) {
        NativeHeap.setField(arg0, "FaceWidget", true);
        NativeHeap.setMember(arg0, "FaceWidget.arg0", arg2);
        NativeHeap.setMember(arg0, "FaceWidget.arg1", arg4);
        NativeHeap.setMember(arg0, "FaceWidget.arg2", arg6);
        NativeHeap.setMember(arg0, "FaceWidget.arg3", arg8);
    }

    /**
     * The intensity arg2, the colour handle arg3 and the int arg5 go to "Foundation.arg0" to
     * "arg2"; the ColorValue wrapper arg4 is skipped.
     */
    public static void UIVenusPipelineSettings_configFoundation(long arg0, UIVenusPipelineSettings arg1, int arg2, long arg3, ColorValue arg4, int arg5) {
        NativeHeap.setField(arg0, "Foundation", true);
        NativeHeap.setField(arg0, "Foundation.arg0", arg2);
        NativeHeap.setMember(arg0, "Foundation.arg1", arg3);
        NativeHeap.setField(arg0, "Foundation.arg2", arg5);
    }

    /**
     * UIVenusPipelineSettings_getEnableHairDye reads the "HairDye" flag set here. The int and the
     * two floats land after the three vector handles, in "arg3" to "arg5".
     */
    public static void UIVenusPipelineSettings_configHairDye(long arg0, UIVenusPipelineSettings arg1, long arg2, IntVector arg3, long arg4, IntVector arg5, long arg6, ColorVector arg7, int arg8, float arg9, float arg10) {
        NativeHeap.setField(arg0, "HairDye", true);
        NativeHeap.setMember(arg0, "HairDye.arg0", arg2);
        NativeHeap.setMember(arg0, "HairDye.arg1", arg4);
        NativeHeap.setMember(arg0, "HairDye.arg2", arg6);
        NativeHeap.setField(arg0, "HairDye.arg3", arg8);
        NativeHeap.setField(arg0, "HairDye.arg4", arg9);
        NativeHeap.setField(arg0, "HairDye.arg5", arg10);
    }

    /**
     * MouthOpen, AutoSpotRemoval and RedEyeRemoval each keep a single boolean under ".arg0", apart
     * from their flag, so the flag is true even when the argument is false.
     */
    public static void UIVenusPipelineSettings_configMouthOpen(long arg0, UIVenusPipelineSettings arg1, boolean arg2) {
        NativeHeap.setField(arg0, "MouthOpen", true);
        NativeHeap.setField(arg0, "MouthOpen.arg0", arg2);
    }

    public static void UIVenusPipelineSettings_configNoseEnhancement(long arg0, UIVenusPipelineSettings arg1, int arg2) {
        NativeHeap.setField(arg0, "NoseEnhancement", true);
        NativeHeap.setField(arg0, "NoseEnhancement.arg0", arg2);
    }

    /**
     * The seven plain values arg2 to arg8 go to "OneColorLipstick.arg0" to "arg6", and the profile
     * handle arg9 goes to "arg7".
     */
    public static void UIVenusPipelineSettings_configOneColorLipstick(long arg0, UIVenusPipelineSettings arg1, int arg2, boolean arg3, int arg4, int arg5, int arg6, int arg7, int arg8, long arg9, LipstickProfile arg10) {
        NativeHeap.setField(arg0, "OneColorLipstick", true);
        NativeHeap.setField(arg0, "OneColorLipstick.arg0", arg2);
        NativeHeap.setField(arg0, "OneColorLipstick.arg1", arg3);
        NativeHeap.setField(arg0, "OneColorLipstick.arg2", arg4);
        NativeHeap.setField(arg0, "OneColorLipstick.arg3", arg5);
        NativeHeap.setField(arg0, "OneColorLipstick.arg4", arg6);
        NativeHeap.setField(arg0, "OneColorLipstick.arg5", arg7);
        NativeHeap.setField(arg0, "OneColorLipstick.arg6", arg8);
        NativeHeap.setMember(arg0, "OneColorLipstick.arg7", arg9);
    }

    public static void UIVenusPipelineSettings_configRedEyeRemoval(long arg0, UIVenusPipelineSettings arg1, boolean arg2) {
        NativeHeap.setField(arg0, "RedEyeRemoval", true);
        NativeHeap.setField(arg0, "RedEyeRemoval.arg0", arg2);
    }

    public static void UIVenusPipelineSettings_configSkinSmooth(long arg0, UIVenusPipelineSettings arg1, int arg2) {
        NativeHeap.setField(arg0, "SkinSmooth", true);
        NativeHeap.setField(arg0, "SkinSmooth.arg0", arg2);
    }

    public static void UIVenusPipelineSettings_configSparkleEye(long arg0, UIVenusPipelineSettings arg1, int arg2) {
        NativeHeap.setField(arg0, "SparkleEye", true);
        NativeHeap.setField(arg0, "SparkleEye.arg0", arg2);
    }

    /**
     * The flag arg2 and the int arg3 are kept as "TeethWhitening.arg0" and "arg1".
     */
    public static void UIVenusPipelineSettings_configTeethWhitening(long arg0, UIVenusPipelineSettings arg1, boolean arg2, int arg3) {
        NativeHeap.setField(arg0, "TeethWhitening", true);
        NativeHeap.setField(arg0, "TeethWhitening.arg0", arg2);
        NativeHeap.setField(arg0, "TeethWhitening.arg1", arg3);
    }

    /**
     * Thirteen plain values, arg2 to arg14, fill "TwoColorsLipstick.arg0" to "arg12" in order, and
     * the profile handle arg15 takes "arg13".
     */
    public static void UIVenusPipelineSettings_configTwoColorsLipstick(long arg0, UIVenusPipelineSettings arg1, int arg2, boolean arg3, int arg4, boolean arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int arg11, int arg12, int arg13, int arg14, long arg15, LipstickProfile arg16) {
        NativeHeap.setField(arg0, "TwoColorsLipstick", true);
        NativeHeap.setField(arg0, "TwoColorsLipstick.arg0", arg2);
        NativeHeap.setField(arg0, "TwoColorsLipstick.arg1", arg3);
        NativeHeap.setField(arg0, "TwoColorsLipstick.arg2", arg4);
        NativeHeap.setField(arg0, "TwoColorsLipstick.arg3", arg5);
        NativeHeap.setField(arg0, "TwoColorsLipstick.arg4", arg6);
        NativeHeap.setField(arg0, "TwoColorsLipstick.arg5", arg7);
        NativeHeap.setField(arg0, "TwoColorsLipstick.arg6", arg8);
        NativeHeap.setField(arg0, "TwoColorsLipstick.arg7", arg9);
        NativeHeap.setField(arg0, "TwoColorsLipstick.arg8", arg10);
        NativeHeap.setField(arg0, "TwoColorsLipstick.arg9", arg11);
        NativeHeap.setField(arg0, "TwoColorsLipstick.arg10", arg12);
        NativeHeap.setField(arg0, "TwoColorsLipstick.arg11", arg13);
        NativeHeap.setField(arg0, "TwoColorsLipstick.arg12", arg14);
        NativeHeap.setMember(arg0, "TwoColorsLipstick.arg13", arg15);
    }

    /**
     * The getters read this layout back. The first boolean, arg2, is "Wig.arg0", which
     * getEnableWig returns; the transform handle arg7 is "Wig.arg5", the cache handle arg11 is
     * "Wig.arg7" and the anchor handle arg15 is "Wig.arg10". The "WigModelChange" key is not
     * written here.
     */
    public static void UIVenusPipelineSettings_configWig(long arg0, UIVenusPipelineSettings arg1, boolean arg2, boolean arg3, boolean arg4, boolean arg5, boolean arg6, long arg7, UITransform arg8, long arg9, WigMatrix arg10, long arg11, UIFaceModelCacheVector arg12, int arg13, int arg14, long arg15, UIWigAnchorPoints arg16, int arg17, boolean arg18) {
        NativeHeap.setField(arg0, "Wig", true);
        NativeHeap.setField(arg0, "Wig.arg0", arg2);
        NativeHeap.setField(arg0, "Wig.arg1", arg3);
        NativeHeap.setField(arg0, "Wig.arg2", arg4);
        NativeHeap.setField(arg0, "Wig.arg3", arg5);
        NativeHeap.setField(arg0, "Wig.arg4", arg6);
        NativeHeap.setMember(arg0, "Wig.arg5", arg7);
        NativeHeap.setMember(arg0, "Wig.arg6", arg9);
        NativeHeap.setMember(arg0, "Wig.arg7", arg11);
        NativeHeap.setField(arg0, "Wig.arg8", arg13);
        NativeHeap.setField(arg0, "Wig.arg9", arg14);
        NativeHeap.setMember(arg0, "Wig.arg10", arg15);
        NativeHeap.setField(arg0, "Wig.arg11", arg17);
        NativeHeap.setField(arg0, "Wig.arg12", arg18);
    }

    /**
     * Once this has run, getWarpedWigTransform takes its transform from "WigTransform.arg0"
     * instead of the one configWig stored.
     */
    public static void UIVenusPipelineSettings_configWigTransform(long arg0, UIVenusPipelineSettings arg1, long arg2, UITransform arg3) {
        NativeHeap.setField(arg0, "WigTransform", true);
        NativeHeap.setMember(arg0, "WigTransform.arg0", arg2);
    }

    /**
     * True once either configEyebrow overload has run, since both set the "Eyebrow" flag and
     * nothing clears it.
     */
    public static boolean UIVenusPipelineSettings_getEnableEyeBrow(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.getBoolean(arg0, "Eyebrow");
    }

    public static boolean UIVenusPipelineSettings_getEnableEyeContact(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.getBoolean(arg0, "EyeContact");
    }

    public static boolean UIVenusPipelineSettings_getEnableHairDye(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.getBoolean(arg0, "HairDye");
    }

    /**
     * Reads the first boolean given to configWig, not the "Wig" flag, so a configWig call with
     * arg2 false reports the wig as disabled.
     */
    public static boolean UIVenusPipelineSettings_getEnableWig(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.getBoolean(arg0, "Wig.arg0");
    }

    /**
     * "EyeContact.arg1" holds arg3 of configEyeContact.
     */
    public static int UIVenusPipelineSettings_getEyeContactColor(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.getInt(arg0, "EyeContact.arg1");
    }

    /**
     * The vector handle read here is the one configEyeContact got as arg6; the handle returned is
     * whatever NativeHeap.copy makes of it.
     */
    public static long UIVenusPipelineSettings_getEyeContactColorVector(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.copy(NativeHeap.vectorMember(arg0, "EyeContact.arg4"));
    }

    /**
     * "EyeContact.arg0" holds arg2 of configEyeContact.
     */
    public static int UIVenusPipelineSettings_getEyeContactIntensity(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.getInt(arg0, "EyeContact.arg0");
    }

    /**
     * Counts the elements of the colour vector stored from arg6 of configEyeContact, the same
     * vector that getEyeContactColorVector works from.
     */
    public static int UIVenusPipelineSettings_getEyeContactIntensitySize(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.size(NativeHeap.vectorMember(arg0, "EyeContact.arg4"));
    }

    /**
     * "EyeContact.arg2" holds arg4 of configEyeContact; the right radius, arg5, is read from
     * "arg3" below.
     */
    public static float UIVenusPipelineSettings_getEyeContactLeftIrisRadius(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.getFloat(arg0, "EyeContact.arg2");
    }

    /**
     * The mask cache is arg10 of configEyeContact, kept under "EyeContact.arg6"; the model cache,
     * arg8, is under "arg5".
     */
    public static long UIVenusPipelineSettings_getEyeContactMaskModelCache(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.copy(NativeHeap.vectorMember(arg0, "EyeContact.arg6"));
    }

    public static long UIVenusPipelineSettings_getEyeContactModelCache(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.copy(NativeHeap.vectorMember(arg0, "EyeContact.arg5"));
    }

    public static float UIVenusPipelineSettings_getEyeContactRightIrisRadius(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.getFloat(arg0, "EyeContact.arg3");
    }

    /**
     * Reads "Eyebrow.arg9", set from arg18 by either configEyebrow overload or from arg2 by
     * updateEyebrowMode, whichever ran last.
     */
    public static int UIVenusPipelineSettings_getEyebrowMode(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.getInt(arg0, "Eyebrow.arg9");
    }

    /**
     * The key has no "Wig." prefix, so configWig neither sets nor clears it; only
     * setIsWigModelChange writes it.
     */
    public static boolean UIVenusPipelineSettings_getIsWigModelChange(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.getBoolean(arg0, "WigModelChange");
    }

    /**
     * Nothing is returned: the caller's records arg2 and arg4 are handed to NativeHeap.assign with
     * the handles that configEyebrowBasePoints stored.
     */
    public static void UIVenusPipelineSettings_getOriginalEyeBrow(long arg0, UIVenusPipelineSettings arg1, long arg2, AlignmentData arg3, long arg4, AlignmentData arg5) {
        NativeHeap.assign(arg2, NativeHeap.member(arg0, "EyebrowBasePoints.arg0"));
        NativeHeap.assign(arg4, NativeHeap.member(arg0, "EyebrowBasePoints.arg1"));
    }

    /**
     * arg2 is left as the caller passed it.
     */
    public static void UIVenusPipelineSettings_getWarpedWigImageInfo(long arg0, UIVenusPipelineSettings arg1, long arg2, UIWarpedWigImageInfo arg3) {
        // the warped wig image is made by the engine when it renders; nothing is rendered here
    }

    /**
     * Chooses its source by whether a "WigTransform" field exists. After configWigTransform it
     * uses the handle under "WigTransform.arg0"; otherwise it uses the transform handle arg7 given
     * to configWig, kept under "Wig.arg5". That handle goes to NativeHeap.assign with the caller's
     * UITransform arg2.
     */
    public static void UIVenusPipelineSettings_getWarpedWigTransform(long arg0, UIVenusPipelineSettings arg1, long arg2, UITransform arg3) {
        NativeHeap.assign(arg2, NativeHeap.member(arg0, NativeHeap.field(arg0, "WigTransform") != null ? "WigTransform.arg0" : "Wig.arg5"));
    }

    /**
     * The cache vector is the handle configWig got as arg11, kept under "Wig.arg7".
     */
    public static long UIVenusPipelineSettings_getWigCache(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.copy(NativeHeap.vectorMember(arg0, "Wig.arg7"));
    }

    /**
     * The caller's UIWigAnchorPoints arg2 is handed to NativeHeap.assign with the anchor handle
     * configWig got as arg15.
     */
    public static void UIVenusPipelineSettings_getWigModelAnchor(long arg0, UIVenusPipelineSettings arg1, long arg2, UIWigAnchorPoints arg3) {
        NativeHeap.assign(arg2, NativeHeap.member(arg0, "Wig.arg10"));
    }

    /**
     * The same false for any settings handle.
     */
    public static boolean UIVenusPipelineSettings_isForceApplyWigPosition(long arg0, UIVenusPipelineSettings arg1) {
        // the engine asks for the wig position only after it has fitted the wig to the face
        return false;
    }

    /**
     * The same true for any settings handle; no configEyebrow argument changes it.
     */
    public static boolean UIVenusPipelineSettings_isModelEyebrowRectAllZero(long arg0, UIVenusPipelineSettings arg1) {
        // the model eyebrow rectangle is measured by the engine on the face; none is measured here
        return true;
    }

    /**
     * Returns the handle NativeHeap.copy makes from the face rectangle handle that configFaceData
     * got as arg2.
     */
    public static long UIVenusPipelineSettings_queryFaceRect(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.copy(NativeHeap.member(arg0, "FaceData.arg0"));
    }

    /**
     * Does the same for the FaceAlignmentData handle that configFaceData got as arg4.
     */
    public static long UIVenusPipelineSettings_queryFeaturePoints(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.copy(NativeHeap.member(arg0, "FaceData.arg1"));
    }

    /**
     * Writes the flag without any config call, so it can be set before or after configWig.
     */
    public static void UIVenusPipelineSettings_setIsWigModelChange(long arg0, UIVenusPipelineSettings arg1, boolean arg2) {
        NativeHeap.setField(arg0, "WigModelChange", arg2);
    }

    /**
     * Changes only the mode key; a later configEyebrow call writes its own arg18 over it.
     */
    public static void UIVenusPipelineSettings_updateEyebrowMode(long arg0, UIVenusPipelineSettings arg1, int arg2) {
        NativeHeap.setField(arg0, "Eyebrow.arg9", arg2);
    }

    /**
     * UIWigAnchorPoints keeps three WigAnchorPoint handles, left, right and top, each a getter and
     * setter on one key.
     */
    public static long UIWigAnchorPoints_left_get(long cPtr, UIWigAnchorPoints self) {
        return NativeHeap.member(cPtr, "left");
    }

    public static void UIWigAnchorPoints_left_set(long cPtr, UIWigAnchorPoints self, long valuePtr, WigAnchorPoint value) {
        NativeHeap.setMember(cPtr, "left", valuePtr);
    }

    public static long UIWigAnchorPoints_right_get(long cPtr, UIWigAnchorPoints self) {
        return NativeHeap.member(cPtr, "right");
    }

    public static void UIWigAnchorPoints_right_set(long cPtr, UIWigAnchorPoints self, long valuePtr, WigAnchorPoint value) {
        NativeHeap.setMember(cPtr, "right", valuePtr);
    }

    public static long UIWigAnchorPoints_top_get(long cPtr, UIWigAnchorPoints self) {
        return NativeHeap.member(cPtr, "top");
    }

    public static void UIWigAnchorPoints_top_set(long cPtr, UIWigAnchorPoints self, long valuePtr, WigAnchorPoint value) {
        NativeHeap.setMember(cPtr, "top", valuePtr);
    }

    /**
     * The eight engine colours of a wig are separate int keys, engineColor0 to engineColor7, with
     * no getters here. UIFaceTattooColor uses the same key names on its own handles.
     */
    public static void UIWigColor_engineColor0_set(long cPtr, UIWigColor self, int value) {
        NativeHeap.setField(cPtr, "engineColor0", value);
    }

    public static void UIWigColor_engineColor1_set(long cPtr, UIWigColor self, int value) {
        NativeHeap.setField(cPtr, "engineColor1", value);
    }

    public static void UIWigColor_engineColor2_set(long cPtr, UIWigColor self, int value) {
        NativeHeap.setField(cPtr, "engineColor2", value);
    }

    public static void UIWigColor_engineColor3_set(long cPtr, UIWigColor self, int value) {
        NativeHeap.setField(cPtr, "engineColor3", value);
    }

    public static void UIWigColor_engineColor4_set(long cPtr, UIWigColor self, int value) {
        NativeHeap.setField(cPtr, "engineColor4", value);
    }

    public static void UIWigColor_engineColor5_set(long cPtr, UIWigColor self, int value) {
        NativeHeap.setField(cPtr, "engineColor5", value);
    }

    public static void UIWigColor_engineColor6_set(long cPtr, UIWigColor self, int value) {
        NativeHeap.setField(cPtr, "engineColor6", value);
    }

    public static void UIWigColor_engineColor7_set(long cPtr, UIWigColor self, int value) {
        NativeHeap.setField(cPtr, "engineColor7", value);
    }

    /**
     * Each delete_ method hands its handle to NativeHeap.delete. The owning wrappers call it at
     * most once, because their delete() zeroes the handle after the first call.
     */
    public static void delete_AlignmentData(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_BrowShape(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_FaceBrow(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    /**
     * The engine object is a NativeHeap record too, made by new_CUIVenus, so it is freed the same
     * way as the data records.
     */
    public static void delete_CUIVenus(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_EyeShape(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_EyebrowMatrix(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_FaceAlignmentData(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_FacePoint(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_FaceTrackerData(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_LineSegment(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_LipstickProfile(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_LookParameters(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_Shape(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    /**
     * Vectors are made with newVector but freed through the same NativeHeap.delete as records.
     */
    public static void delete_TransformMatrixVector(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_UIBoolVector(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIColor(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIColorVector(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UICurvePoints(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_UIFaceEye(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_UIFaceForehead(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIFaceModelCacheVector(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIFaceMouth(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIFaceNose(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_UIFaceRect(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIFaceRectVector(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIFaceShape(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIFaceTattooColor(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIFaceTattooColorVector(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIIntPoint(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIIntPointVector(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIIntVector(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIIrisRadius(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIModelRegion(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_UIOriginalBrow(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_UIPoint(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_UIPointPairFeature(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_UIQuadrangle(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_UISinglePointFeature(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_UITransform(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIVenusPipelineSettings(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIWarpedWigImageInfo(long arg0) {
        NativeHeap.delete(arg0);
    }

    public static void delete_UIWigAnchorPoints(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_UIWigColor(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_WigAnchorPoint(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_WigMatrix(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    public static void delete_WigParameters(long cPtr) {
        NativeHeap.delete(cPtr);
    }

    /**
     * This constructor and the other plain ones take a fresh handle from NativeHeap.newStruct and
     * set no field, so every key of the new record starts unset until a setter writes it.
     */
    public static long new_AlignmentData() {
        return NativeHeap.newStruct();
    }

    public static long new_FaceBrow__SWIG_0() {
        return NativeHeap.newStruct();
    }

    /**
     * A source handle of 0 gives a new empty record instead of being passed to NativeHeap.copy.
     */
    public static long new_FaceBrow__SWIG_1(long otherPtr, FaceBrow other) {
        return otherPtr == 0 ? NativeHeap.newStruct() : NativeHeap.copy(otherPtr);
    }

    public static long new_BrowShape() {
        return NativeHeap.newStruct();
    }

    public static long new_CUIVenus() {
        return NativeHeap.newStruct();
    }

    public static long new_EyeShape() {
        return NativeHeap.newStruct();
    }

    public static long new_EyebrowMatrix() {
        return NativeHeap.newStruct();
    }

    public static long new_FaceAlignmentData() {
        return NativeHeap.newStruct();
    }

    /**
     * Unlike new_FaceBrow__SWIG_1, there is no check for handle 0; cPtr goes straight to
     * NativeHeap.copy.
     */
    public static long new_FaceAlignmentData__SWIG_1(long cPtr, FaceAlignmentData other) {
        return NativeHeap.copy(cPtr);
    }

    public static long new_FacePoint() {
        return NativeHeap.newStruct();
    }

    public static long new_FaceTrackerData() {
        return NativeHeap.newStruct();
    }

    public static long new_LineSegment() {
        return NativeHeap.newStruct();
    }

    public static long new_LipstickProfile() {
        return NativeHeap.newStruct();
    }

    /**
     * The four shimmer values are stored under their own names and nothing else is set; no range
     * check is made.
     */
    public static long new_LipstickProfile__SWIG_1(int shimmerColor, int shimmerIntensity, int shimmerDensity, int shimmerSize) {
        long cPtr = NativeHeap.newStruct();
        NativeHeap.setField(cPtr, "shimmerColor", shimmerColor);
        NativeHeap.setField(cPtr, "shimmerIntensity", shimmerIntensity);
        NativeHeap.setField(cPtr, "shimmerDensity", shimmerDensity);
        NativeHeap.setField(cPtr, "shimmerSize", shimmerSize);
        return cPtr;
    }

    public static long new_LookParameters() {
        return NativeHeap.newStruct();
    }

    public static long new_Shape() {
        return NativeHeap.newStruct();
    }

    /**
     * Made as a vector, not a record, like every other constructor here whose type name ends in
     * Vector.
     */
    public static long new_TransformMatrixVector() {
        return NativeHeap.newVector();
    }

    public static long new_UIBoolVector__SWIG_0() {
        return NativeHeap.newVector();
    }

    public static long new_UIColorVector__SWIG_0() {
        return NativeHeap.newVector();
    }

    public static long new_UIColor__SWIG_0() {
        return NativeHeap.newStruct();
    }

    /**
     * The three ints are stored in order as RLevel, GLevel and BLevel: new_UIColor__SWIG_1(255,
     * 128, 0) gives RLevel 255, GLevel 128 and BLevel 0.
     */
    public static long new_UIColor__SWIG_1(int arg0, int arg1, int arg2) {
        long color = NativeHeap.newStruct();
        NativeHeap.setField(color, "RLevel", arg0);
        NativeHeap.setField(color, "GLevel", arg1);
        NativeHeap.setField(color, "BLevel", arg2);
        return color;
    }

    public static long new_UICurvePoints() {
        return NativeHeap.newStruct();
    }

    public static long new_UIFaceEye() {
        return NativeHeap.newStruct();
    }

    public static long new_UIFaceModelCacheVector__SWIG_0() {
        return NativeHeap.newVector();
    }

    public static long new_UIFaceMouth__SWIG_0() {
        return NativeHeap.newStruct();
    }

    public static long new_UIFaceNose() {
        return NativeHeap.newStruct();
    }

    public static long new_UIFaceRectVector__SWIG_0() {
        return NativeHeap.newVector();
    }

    public static long new_UIFaceRect__SWIG_0() {
        return NativeHeap.newStruct();
    }

    /**
     * The rectangle handle goes straight to NativeHeap.copy, with no check for 0.
     */
    public static long new_UIFaceRect__SWIG_1(long arg0, FaceRect arg1) {
        return NativeHeap.copy(arg0);
    }

    public static long new_UIFaceShape__SWIG_0() {
        return NativeHeap.newStruct();
    }

    public static long new_UIFaceTattooColorVector__SWIG_0() {
        return NativeHeap.newVector();
    }

    public static long new_UIFaceTattooColor__SWIG_0() {
        return NativeHeap.newStruct();
    }

    public static long new_UIIntPointVector__SWIG_0() {
        return NativeHeap.newVector();
    }

    public static long new_UIIntPoint__SWIG_0() {
        return NativeHeap.newStruct();
    }

    public static long new_UIIntVector__SWIG_0() {
        return NativeHeap.newVector();
    }

    public static long new_UIIrisRadius__SWIG_0() {
        return NativeHeap.newStruct();
    }

    public static long new_UIIrisRadius__SWIG_1(long arg0, IrisRadius arg1) {
        return NativeHeap.copy(arg0);
    }

    public static long new_UIModelRegion() {
        return NativeHeap.newStruct();
    }

    public static long new_UIOriginalBrow() {
        return NativeHeap.newStruct();
    }

    public static long new_UIPoint() {
        return NativeHeap.newStruct();
    }

    public static long new_UIPointPairFeature() {
        return NativeHeap.newStruct();
    }

    public static long new_UIQuadrangle() {
        return NativeHeap.newStruct();
    }

    public static long new_UISinglePointFeature() {
        return NativeHeap.newStruct();
    }

    public static long new_UITransform__SWIG_0() {
        return NativeHeap.newStruct();
    }

    public static long new_UITransform__SWIG_1(long arg0, UITransform arg1) {
        return NativeHeap.copy(arg0);
    }

    public static long new_UIVenusPipelineSettings__SWIG_0() {
        return NativeHeap.newStruct();
    }

    /**
     * The settings handle is passed to NativeHeap.copy without a check for 0, as in the other copy
     * constructors apart from new_FaceBrow__SWIG_1.
     */
    public static long new_UIVenusPipelineSettings__SWIG_1(long arg0, UIVenusPipelineSettings arg1) {
        return NativeHeap.copy(arg0);
    }

    public static long new_UIWarpedWigImageInfo__SWIG_0() {
        return NativeHeap.newStruct();
    }

    public static long new_UIWigAnchorPoints() {
        return NativeHeap.newStruct();
    }

    public static long new_UIWigColor() {
        return NativeHeap.newStruct();
    }

    public static long new_WigAnchorPoint() {
        return NativeHeap.newStruct();
    }

    public static long new_WigMatrix() {
        return NativeHeap.newStruct();
    }

    public static long new_WigParameters() {
        return NativeHeap.newStruct();
    }

    /**
     * The same false for any settings handle, so callers never wait for size info.
     */
    public static boolean UIVenusPipelineSettings_needsSizeInfoUpdate(long arg0, UIVenusPipelineSettings arg1) {
        // set by the engine while arg0 render at another size waits for its size info
        return false;
    }

    /**
     * "enabled" and "intensity" are lowercase keys, separate from capitalised ones such as
     * "Brightness", so the two groups of tattoo colour setters never overwrite each other.
     */
    public static void UIFaceTattooColor_enabled_set(long arg0, FaceTattooColor arg1, boolean arg2) {
        NativeHeap.setField(arg0, "enabled", arg2);
    }

    public static void UIFaceTattooColor_intensity_set(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "intensity", arg2);
    }

    /**
     * The eight engine colour keys match those of UIWigColor but live on tattoo colour handles.
     */
    public static void UIFaceTattooColor_engineColor0_set(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "engineColor0", arg2);
    }

    public static void UIFaceTattooColor_engineColor1_set(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "engineColor1", arg2);
    }

    public static void UIFaceTattooColor_engineColor2_set(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "engineColor2", arg2);
    }

    public static void UIFaceTattooColor_engineColor3_set(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "engineColor3", arg2);
    }

    public static void UIFaceTattooColor_engineColor4_set(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "engineColor4", arg2);
    }

    public static void UIFaceTattooColor_engineColor5_set(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "engineColor5", arg2);
    }

    public static void UIFaceTattooColor_engineColor6_set(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "engineColor6", arg2);
    }

    public static void UIFaceTattooColor_engineColor7_set(long arg0, FaceTattooColor arg1, int arg2) {
        NativeHeap.setField(arg0, "engineColor7", arg2);
    }

    /**
     * Writes the same "Eyebrow" keys in the same order as configEyebrow, with UIModelRegion
     * handles in place of EyebrowMatrix and UIOriginalBrow in place of AlignmentData. The mode
     * arg18 still lands in "Eyebrow.arg9".
     */
    public static void UIVenusPipelineSettings_configEyebrow__SWIG_1(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, ColorValue arg5, long arg6, UIFaceModelCacheVector arg7, long arg8, UIModelRegion arg9, long arg10, UIModelRegion arg11, long arg12, UIModelRegion arg13, long arg14, UIModelRegion arg15, long arg16, UIModelRegion arg17, int arg18, int arg19, long arg20, UIOriginalBrow arg21, long arg22, UIOriginalBrow arg23, int arg24, int arg25, int arg26, int arg27, int arg28, int arg29, int arg30, int arg31, boolean arg32, boolean arg33, boolean arg34) {
        NativeHeap.setField(arg0, "Eyebrow", true);
        NativeHeap.setField(arg0, "Eyebrow.arg0", arg2);
        NativeHeap.setField(arg0, "Eyebrow.arg1", arg3);
        NativeHeap.setMember(arg0, "Eyebrow.arg2", arg4);
        NativeHeap.setMember(arg0, "Eyebrow.arg3", arg6);
        NativeHeap.setMember(arg0, "Eyebrow.arg4", arg8);
        NativeHeap.setMember(arg0, "Eyebrow.arg5", arg10);
        NativeHeap.setMember(arg0, "Eyebrow.arg6", arg12);
        NativeHeap.setMember(arg0, "Eyebrow.arg7", arg14);
        NativeHeap.setMember(arg0, "Eyebrow.arg8", arg16);
        NativeHeap.setField(arg0, "Eyebrow.arg9", arg18);
        NativeHeap.setField(arg0, "Eyebrow.arg10", arg19);
        NativeHeap.setMember(arg0, "Eyebrow.arg11", arg20);
        NativeHeap.setMember(arg0, "Eyebrow.arg12", arg22);
        NativeHeap.setField(arg0, "Eyebrow.arg13", arg24);
        NativeHeap.setField(arg0, "Eyebrow.arg14", arg25);
        NativeHeap.setField(arg0, "Eyebrow.arg15", arg26);
        NativeHeap.setField(arg0, "Eyebrow.arg16", arg27);
        NativeHeap.setField(arg0, "Eyebrow.arg17", arg28);
        NativeHeap.setField(arg0, "Eyebrow.arg18", arg29);
        NativeHeap.setField(arg0, "Eyebrow.arg19", arg30);
        NativeHeap.setField(arg0, "Eyebrow.arg20", arg31);
        NativeHeap.setField(arg0, "Eyebrow.arg21", arg32);
        NativeHeap.setField(arg0, "Eyebrow.arg22", arg33);
        NativeHeap.setField(arg0, "Eyebrow.arg23", arg34);
    }
}
