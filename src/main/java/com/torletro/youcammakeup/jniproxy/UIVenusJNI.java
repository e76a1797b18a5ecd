package com.torletro.youcammakeup.jniproxy;

import com.pf.common.NativeLibraryLoader;

/**
 * JNI bindings to the native Venus makeup engine (library loaded by NativeLibraryLoader) and its structs. Calls on an instance take the raw native pointer followed by its Java
 * wrapper. The methods are native: the engine is not part of this build, so they are linked only
 * where the engine library is present.
 */
public class UIVenusJNI {
    static {
        NativeLibraryLoader.load();
    }

    public static final native long AlignmentData_bottom_get(long cPtr, AlignmentData self);

    public static final native void AlignmentData_bottom_set(long cPtr, AlignmentData self, long valuePtr, Shape value);

    public static final native long AlignmentData_center_get(long cPtr, AlignmentData self);

    public static final native void AlignmentData_center_set(long cPtr, AlignmentData self, long valuePtr, Shape value);

    public static final native long AlignmentData_left_get(long cPtr, AlignmentData self);

    public static final native void AlignmentData_left_set(long cPtr, AlignmentData self, long valuePtr, Shape value);

    public static final native long AlignmentData_right_get(long cPtr, AlignmentData self);

    public static final native void AlignmentData_right_set(long cPtr, AlignmentData self, long valuePtr, Shape value);

    public static final native long AlignmentData_top_get(long cPtr, AlignmentData self);

    public static final native void AlignmentData_top_set(long cPtr, AlignmentData self, long valuePtr, Shape value);

    public static final native long BrowShape_bottom_get(long cPtr, BrowShape self);

    public static final native void BrowShape_bottom_set(long cPtr, BrowShape self, long valuePtr, Shape value);

    public static final native long BrowShape_left_get(long cPtr, BrowShape self);

    public static final native void BrowShape_left_set(long cPtr, BrowShape self, long valuePtr, Shape value);

    public static final native long BrowShape_right_get(long cPtr, BrowShape self);

    public static final native void BrowShape_right_set(long cPtr, BrowShape self, long valuePtr, Shape value);

    public static final native long BrowShape_top_get(long cPtr, BrowShape self);

    public static final native void BrowShape_top_set(long cPtr, BrowShape self, long valuePtr, Shape value);

    public static final native int CUIVenus_AnalyzeImage(long arg0, UIVenus arg1, long arg2, ImageBuffer arg3);

    public static final native boolean CUIVenus_AsyncDecodeApng(long arg0, UIVenus arg1, int arg2, String arg3, boolean arg4, Object arg5, Object arg6);

    public static final native boolean CUIVenus_DetectOpenMouth(long arg0, UIVenus arg1, long arg2, FaceRect arg3);

    public static final native boolean CUIVenus_GetAcneDetectionModelVersion(long arg0, UIVenus arg1, long arg2, ModelVersion arg3);

    public static final native int CUIVenus_GetAutoWigLuminanceParameter(long arg0, UIVenus arg1, long arg2, FaceRect arg3, long arg4, WigParameters arg5);

    public static final native boolean CUIVenus_GetBadLightingModelVersion(long arg0, UIVenus arg1, long arg2, ModelVersion arg3);

    public static final native boolean CUIVenus_GetEyeContactModelParameters(long arg0, UIVenus arg1, int arg2, int arg3, Object arg4, Object arg5, Object arg6);

    public static final native int CUIVenus_GetEyebrowOriginalColor(long arg0, UIVenus arg1, long arg2, FaceRect arg3, long arg4, IntVector arg5);

    public static final native int CUIVenus_GetFaceAlignmentData__SWIG_0(long arg0, UIVenus arg1, long arg2, FaceRect arg3, long arg4, FaceAlignmentData arg5);

    public static final native boolean CUIVenus_GetFaceDistortionIntermediateSize(long arg0, UIVenus arg1, Object arg2);

    public static final native int CUIVenus_GetFaceInfos__SWIG_0(long arg0, UIVenus arg1, int arg2, long arg3, FaceRectVector arg4);

    public static final native boolean CUIVenus_GetFaceRectangle(long arg0, UIVenus arg1, Object[] arg2);

    public static final native int CUIVenus_GetFirstLookIndex(long arg0, UIVenus arg1);

    public static final native int CUIVenus_GetInternalModelVersion(long arg0, UIVenus arg1, long arg2, ModelVersion arg3);

    public static final native int CUIVenus_GetIrisRadius__SWIG_0(long arg0, UIVenus arg1, long arg2, FaceRect arg3, long arg4, IrisRadius arg5, long arg6, IrisRadius arg7);

    public static final native int CUIVenus_GetLookParameters(long arg0, UIVenus arg1, long arg2, LookParameters arg3, int arg4, long arg5, LookParameters arg6);

    public static final native boolean CUIVenus_GetMakeupImage(long arg0, UIVenus arg1, long arg2, ImageBuffer arg3, long arg4, ImageBuffer arg5, long arg6, UIVenusPipelineSettings arg7);

    public static final native boolean CUIVenus_GetMakeupMetadataForMultiFace(long arg0, UIVenus arg1, Object[] arg2, Object[] arg3, Object[] arg4, Object[] arg5, Object[] arg6, Object[] arg7, Object[] arg8, Object[] arg9, Object[] arg10, Object[] arg11, Object[] arg12, Object[] arg13, Object[] arg14, Object[] arg15, Object[] arg16, Object[] arg17, Object[] arg18, Object[] arg19, boolean[] arg20);

    public static final native int CUIVenus_GetMaxDetectedFaceCount(long arg0, UIVenus arg1);

    public static final native boolean CUIVenus_GetNextApngImage(long arg0, UIVenus arg1, int arg2, Object arg3, int arg4, int arg5, Object arg6);

    public static final native boolean CUIVenus_InitFaceDistortionModelCommonInfo(long arg0, UIVenus arg1, int arg2, int arg3);

    public static final native boolean CUIVenus_InitialEyeContactModelCommonInfo(long arg0, UIVenus arg1, int arg2, int arg3);

    public static final native void CUIVenus_InitialEyeModelCommonInfo(long arg0, UIVenus arg1, Object[] arg2, int arg3, int arg4);

    public static final native boolean CUIVenus_IsLiveModelLoaded(long arg0, UIVenus arg1);

    public static final native boolean CUIVenus_IsModelLoaded(long arg0, UIVenus arg1);

    public static final native boolean CUIVenus_LoadObject3DModel(long arg0, UIVenus arg1, String arg2, String arg3, Object arg4, boolean arg5, boolean arg6, Object arg7);

    public static final native boolean CUIVenus_MakeupLiveInitialize(long arg0, UIVenus arg1);

    public static final native boolean CUIVenus_MakeupLiveUnInitialize(long arg0, UIVenus arg1);

    public static final native boolean CUIVenus_PreprocessEyeContactModel(long arg0, UIVenus arg1, int[] arg2, byte[] arg3, Object[] arg4, int[] arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int arg11);

    public static final native boolean CUIVenus_PreprocessEyelashModel(long arg0, UIVenus arg1, byte[] arg2, Object[] arg3, int arg4, int arg5, int arg6, int arg7);

    public static final native boolean CUIVenus_PreprocessEyelinerModel(long arg0, UIVenus arg1, byte[] arg2, Object[] arg3, int arg4, int arg5, int arg6, int arg7);

    public static final native boolean CUIVenus_PreprocessEyeshadowModel(long arg0, UIVenus arg1, int[] arg2, Object[] arg3, int[] arg4, int[] arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int[] arg11, int arg12, byte[] arg13, byte[] arg14);

    public static final native boolean CUIVenus_ProjectAlignmentDataBackToSourceImage(long arg0, UIVenus arg1, long arg2, ImageBuffer arg3, long arg4, UIVenusPipelineSettings arg5, long arg6, AlignmentData arg7, long arg8, AlignmentData arg9);

    public static final native boolean CUIVenus_ReleaseMakeupBuffer(long arg0, UIVenus arg1);

    public static final native boolean CUIVenus_ResetApngDecoder(long arg0, UIVenus arg1, int arg2);

    public static final native void CUIVenus_SendFrameBuffer(long arg0, UIVenus arg1, byte[] arg2, int arg3, int arg4, int arg5, boolean arg6, boolean arg7);

    public static final native boolean CUIVenus_SetAcneDetectionModelPaths(long arg0, UIVenus arg1, String arg2, String arg3);

    public static final native boolean CUIVenus_SetEventInfo(long arg0, UIVenus arg1, int arg2, int arg3);

    public static final native boolean CUIVenus_SetFaceDistortionModel(long arg0, UIVenus arg1, Object arg2, byte[] arg3, int arg4);

    public static final native boolean CUIVenus_SetFirstLookIndex(long arg0, UIVenus arg1, int arg2);

    public static final native int CUIVenus_SetInternalModelPaths(long arg0, UIVenus arg1, String arg2, String arg3, String arg4, String arg5, boolean arg6);

    public static final native boolean CUIVenus_SetLipstickIntensity(long arg0, UIVenus arg1, int arg2, int arg3, int arg4);

    public static final native boolean CUIVenus_SetLipstickProfile(long arg0, UIVenus arg1, Object arg2, int arg3, Object[] arg4, boolean arg5, int arg6, int arg7, long arg8, LipstickProfile arg9);

    public static final native int CUIVenus_SetLiveInternalModelPaths(long arg0, UIVenus arg1, String arg2, String arg3, String arg4, String arg5, boolean arg6);

    public static final native boolean CUIVenus_SetMakeupParameters(long arg0, UIVenus arg1, boolean arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int arg11, int arg12, boolean arg13, boolean arg14, boolean[] arg15, int[] arg16, boolean[] arg17, Object[] arg18, boolean arg19, boolean arg20, boolean arg21, boolean arg22, boolean arg23, boolean arg24);

    public static final native boolean CUIVenus_SetMaxDetectedFaceNumber(long arg0, UIVenus arg1, int arg2);

    public static final native void CUIVenus_SetSkinSmoothFilterStatus(long arg0, UIVenus arg1, boolean arg2, float arg3);

    public static final native boolean CUIVenus_SetStickerInfo(long arg0, UIVenus arg1, Object[] arg2, Object[] arg3, Object[] arg4, Object[] arg5, Object[] arg6, Object[] arg7, Object[] arg8, Object[] arg9, int[] arg10, int[] arg11, int[] arg12, int[] arg13, int[] arg14, int[] arg15, int[] arg16, int arg17);

    public static final native boolean CUIVenus_StopDecodeApng(long arg0, UIVenus arg1, int arg2);

    public static final native boolean CUIVenus_UpdateBlush3DTexture(long arg0, UIVenus arg1, int arg2, int arg3, byte[] arg4, byte[] arg5, byte[] arg6);

    public static final native boolean CUIVenus_UpdateFaceArtAndTattooTexture(long arg0, UIVenus arg1, Object[] arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9, Object arg10, Object arg11);

    public static final native void CUIVenus_setIsHoudini(long arg0, UIVenus arg1, boolean arg2);

    public static final native long EyeShape_bottom_get(long cPtr, EyeShape self);

    public static final native void EyeShape_bottom_set(long cPtr, EyeShape self, long valuePtr, Shape value);

    public static final native long EyeShape_center_get(long cPtr, EyeShape self);

    public static final native void EyeShape_center_set(long cPtr, EyeShape self, long valuePtr, Shape value);

    public static final native long EyeShape_left_get(long cPtr, EyeShape self);

    public static final native void EyeShape_left_set(long cPtr, EyeShape self, long valuePtr, Shape value);

    public static final native long EyeShape_right_get(long cPtr, EyeShape self);

    public static final native void EyeShape_right_set(long cPtr, EyeShape self, long valuePtr, Shape value);

    public static final native long EyeShape_top_get(long cPtr, EyeShape self);

    public static final native void EyeShape_top_set(long cPtr, EyeShape self, long valuePtr, Shape value);

    public static final native long FaceAlignmentData_browShape_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_browShape_set(long cPtr, FaceAlignmentData self, long valuePtr, BrowShape value);

    public static final native long FaceAlignmentData_centerFeature_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_centerFeature_set(long cPtr, FaceAlignmentData self, long valuePtr, UISinglePointFeature value);

    public static final native long FaceAlignmentData_facePoint_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_facePoint_set(long cPtr, FaceAlignmentData self, long valuePtr, FacePoint value);

    public static final native long FaceAlignmentData_forehead_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_forehead_set(long cPtr, FaceAlignmentData self, long valuePtr, UIFaceForehead value);

    public static final native boolean FaceAlignmentData_isSameAs(long cPtr, FaceAlignmentData self, long otherPtr, FaceAlignmentData other);

    public static final native long FaceAlignmentData_leftAlignmentData_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_leftAlignmentData_set(long cPtr, FaceAlignmentData self, long valuePtr, AlignmentData value);

    public static final native long FaceAlignmentData_leftEyeShape_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_leftEyeShape_set(long cPtr, FaceAlignmentData self, long valuePtr, EyeShape value);

    public static final native long FaceAlignmentData_leftEye_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_leftEye_set(long cPtr, FaceAlignmentData self, long valuePtr, UIFaceEye value);

    public static final native long FaceAlignmentData_leftEyebrow_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_leftEyebrow_set(long cPtr, FaceAlignmentData self, long valuePtr, AlignmentData value);

    public static final native long FaceAlignmentData_leftFaceShape_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_leftFaceShape_set(long cPtr, FaceAlignmentData self, long valuePtr, FaceShape value);

    public static final native long FaceAlignmentData_leftLineSegment_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_leftLineSegment_set(long cPtr, FaceAlignmentData self, long valuePtr, LineSegment value);

    public static final native long FaceAlignmentData_leftPointPair_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_leftPointPair_set(long cPtr, FaceAlignmentData self, long valuePtr, UIPointPairFeature value);

    public static final native long FaceAlignmentData_leftShape_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_leftShape_set(long cPtr, FaceAlignmentData self, long valuePtr, FaceShape value);

    public static final native long FaceAlignmentData_mouth_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_mouth_set(long cPtr, FaceAlignmentData self, long valuePtr, UIFaceMouth value);

    public static final native long FaceAlignmentData_nose_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_nose_set(long cPtr, FaceAlignmentData self, long valuePtr, UIFaceNose value);

    public static final native long FaceAlignmentData_rightAlignmentData_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_rightAlignmentData_set(long cPtr, FaceAlignmentData self, long valuePtr, AlignmentData value);

    public static final native long FaceAlignmentData_rightEyeShape_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_rightEyeShape_set(long cPtr, FaceAlignmentData self, long valuePtr, EyeShape value);

    public static final native long FaceAlignmentData_rightEye_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_rightEye_set(long cPtr, FaceAlignmentData self, long valuePtr, UIFaceEye value);

    public static final native long FaceAlignmentData_rightEyebrow_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_rightEyebrow_set(long cPtr, FaceAlignmentData self, long valuePtr, AlignmentData value);

    public static final native long FaceAlignmentData_rightFaceShape_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_rightFaceShape_set(long cPtr, FaceAlignmentData self, long valuePtr, FaceShape value);

    public static final native long FaceAlignmentData_rightLineSegment_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_rightLineSegment_set(long cPtr, FaceAlignmentData self, long valuePtr, LineSegment value);

    public static final native long FaceAlignmentData_rightPointPair_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_rightPointPair_set(long cPtr, FaceAlignmentData self, long valuePtr, UIPointPairFeature value);

    public static final native long FaceAlignmentData_rightShape_get(long cPtr, FaceAlignmentData self);

    public static final native void FaceAlignmentData_rightShape_set(long cPtr, FaceAlignmentData self, long valuePtr, FaceShape value);

    public static final native long FacePoint_point_get(long cPtr, FacePoint self);

    public static final native void FacePoint_point_set(long cPtr, FacePoint self, long valuePtr, Shape value);

    public static final native long LineSegment_bottom_get(long cPtr, LineSegment self);

    public static final native void LineSegment_bottom_set(long cPtr, LineSegment self, long valuePtr, Shape value);

    public static final native long LineSegment_top_get(long cPtr, LineSegment self);

    public static final native void LineSegment_top_set(long cPtr, LineSegment self, long valuePtr, Shape value);

    public static final native int LookParameters_basicSkuColorCount_get(long cPtr, LookParameters self);

    public static final native void LookParameters_basicSkuColorCount_set(long cPtr, LookParameters self, int value);

    public static final native void LookParameters_basicSkuIntensities_get(long cPtr, LookParameters self, long outPtr, IntVector out);

    public static final native void LookParameters_basicSkuIntensities_set(long cPtr, LookParameters self, long valuesPtr, IntVector values);

    public static final native void LookParameters_basicSkuShimmers_get(long cPtr, LookParameters self, long outPtr, IntVector out);

    public static final native void LookParameters_basicSkuShimmers_set(long cPtr, LookParameters self, long valuesPtr, IntVector values);

    public static final native int LookParameters_blushSkuStrength_get(long cPtr, LookParameters self);

    public static final native void LookParameters_blushSkuStrength_set(long cPtr, LookParameters self, int value);

    public static final native int LookParameters_browSkuStrength_get(long cPtr, LookParameters self);

    public static final native void LookParameters_browSkuStrength_set(long cPtr, LookParameters self, int value);

    public static final native int LookParameters_contrast_get(long cPtr, LookParameters self);

    public static final native void LookParameters_contrast_set(long cPtr, LookParameters self, int value);

    public static final native int LookParameters_currentSkuStrength_get(long cPtr, LookParameters self);

    public static final native void LookParameters_currentSkuStrength_set(long cPtr, LookParameters self, int value);

    public static final native int LookParameters_editStateStrength_get(long cPtr, LookParameters self);

    public static final native void LookParameters_editStateStrength_set(long cPtr, LookParameters self, int value);

    public static final native int LookParameters_eyeSkuStrength_get(long cPtr, LookParameters self);

    public static final native void LookParameters_eyeSkuStrength_set(long cPtr, LookParameters self, int value);

    public static final native int LookParameters_hairDyeStrength_get(long cPtr, LookParameters self);

    public static final native void LookParameters_hairDyeStrength_set(long cPtr, LookParameters self, int value);

    public static final native int LookParameters_lightness_get(long cPtr, LookParameters self);

    public static final native void LookParameters_lightness_set(long cPtr, LookParameters self, int value);

    public static final native int LookParameters_lipSkuStrength_get(long cPtr, LookParameters self);

    public static final native void LookParameters_lipSkuStrength_set(long cPtr, LookParameters self, int value);

    public static final native int LookParameters_opacity_get(long cPtr, LookParameters self);

    public static final native void LookParameters_opacity_set(long cPtr, LookParameters self, int value);

    public static final native int LookParameters_saturation_get(long cPtr, LookParameters self);

    public static final native void LookParameters_saturation_set(long cPtr, LookParameters self, int value);

    public static final native int LookParameters_shadeSkuColorCount_get(long cPtr, LookParameters self);

    public static final native void LookParameters_shadeSkuColorCount_set(long cPtr, LookParameters self, int value);

    public static final native void LookParameters_shadeSkuIntensities_get(long cPtr, LookParameters self, long outPtr, IntVector out);

    public static final native void LookParameters_shadeSkuIntensities_set(long cPtr, LookParameters self, long valuesPtr, IntVector values);

    public static final native int LookParameters_sharpness_get(long cPtr, LookParameters self);

    public static final native void LookParameters_sharpness_set(long cPtr, LookParameters self, int value);

    public static final native int LookParameters_sizeSkuStrength_get(long cPtr, LookParameters self);

    public static final native void LookParameters_sizeSkuStrength_set(long cPtr, LookParameters self, int value);

    public static final native int LookParameters_strengthSkuStrength_get(long cPtr, LookParameters self);

    public static final native void LookParameters_strengthSkuStrength_set(long cPtr, LookParameters self, int value);

    public static final native int LookParameters_strengthSkuValue_get(long cPtr, LookParameters self);

    public static final native void LookParameters_strengthSkuValue_set(long cPtr, LookParameters self, int value);

    public static final native int SAMPLE_MODEL_IMAGE_HEIGHT_get();

    public static final native int SAMPLE_MODEL_IMAGE_WIDTH_get();

    public static final native long Shape_bottomLeft_get(long cPtr, Shape self);

    public static final native void Shape_bottomLeft_set(long cPtr, Shape self, long valuePtr, UIPoint value);

    public static final native long Shape_bottomRight_get(long cPtr, Shape self);

    public static final native void Shape_bottomRight_set(long cPtr, Shape self, long valuePtr, UIPoint value);

    public static final native long Shape_topLeft_get(long cPtr, Shape self);

    public static final native void Shape_topLeft_set(long cPtr, Shape self, long valuePtr, UIPoint value);

    public static final native long Shape_topRight_get(long cPtr, Shape self);

    public static final native void Shape_topRight_set(long cPtr, Shape self, long valuePtr, UIPoint value);

    public static final native int Shape_x_get(long cPtr, Shape self);

    public static final native void Shape_x_set(long cPtr, Shape self, int value);

    public static final native int Shape_y_get(long cPtr, Shape self);

    public static final native void Shape_y_set(long cPtr, Shape self, int value);

    public static final native void UIBoolVector_add(long arg0, BoolVector arg1, boolean arg2);

    public static final native void UIColorVector_add(long arg0, ColorVector arg1, long arg2, ColorValue arg3);

    public static final native void UIColor_setBLevel(long arg0, ColorValue arg1, int arg2);

    public static final native void UIColor_setGLevel(long arg0, ColorValue arg1, int arg2);

    public static final native void UIColor_setRLevel(long arg0, ColorValue arg1, int arg2);

    public static final native long UICurvePoints_end_get(long cPtr, UICurvePoints self);

    public static final native void UICurvePoints_end_set(long cPtr, UICurvePoints self, long valuePtr, UIPoint value);

    public static final native long UICurvePoints_middle_get(long cPtr, UICurvePoints self);

    public static final native void UICurvePoints_middle_set(long cPtr, UICurvePoints self, long valuePtr, UIPoint value);

    public static final native long UICurvePoints_start_get(long cPtr, UICurvePoints self);

    public static final native void UICurvePoints_start_set(long cPtr, UICurvePoints self, long valuePtr, UIPoint value);

    public static final native long UIFaceEye_bottom_get(long cPtr, UIFaceEye self);

    public static final native void UIFaceEye_bottom_set(long cPtr, UIFaceEye self, long valuePtr, Shape value);

    public static final native long UIFaceEye_center_get(long cPtr, UIFaceEye self);

    public static final native void UIFaceEye_center_set(long cPtr, UIFaceEye self, long valuePtr, Shape value);

    public static final native long UIFaceEye_left_get(long cPtr, UIFaceEye self);

    public static final native void UIFaceEye_left_set(long cPtr, UIFaceEye self, long valuePtr, Shape value);

    public static final native long UIFaceEye_right_get(long cPtr, UIFaceEye self);

    public static final native void UIFaceEye_right_set(long cPtr, UIFaceEye self, long valuePtr, Shape value);

    public static final native long UIFaceEye_top_get(long cPtr, UIFaceEye self);

    public static final native void UIFaceEye_top_set(long cPtr, UIFaceEye self, long valuePtr, Shape value);

    public static final native long UIFaceForehead_left_get(long arg0, UIFaceForehead arg1);

    public static final native void UIFaceForehead_left_set(long arg0, UIFaceForehead arg1, long arg2, Shape arg3);

    public static final native long UIFaceForehead_middle_get(long arg0, UIFaceForehead arg1);

    public static final native void UIFaceForehead_middle_set(long arg0, UIFaceForehead arg1, long arg2, Shape arg3);

    public static final native long UIFaceForehead_right_get(long arg0, UIFaceForehead arg1);

    public static final native void UIFaceForehead_right_set(long arg0, UIFaceForehead arg1, long arg2, Shape arg3);

    public static final native void UIFaceModelCacheVector_add(long arg0, UIFaceModelCacheVector arg1, String arg2);

    public static final native String UIFaceModelCacheVector_get(long arg0, UIFaceModelCacheVector arg1, int arg2);

    public static final native long UIFaceModelCacheVector_size(long arg0, UIFaceModelCacheVector arg1);

    public static final native long UIFaceMouth_bottomLip1_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_bottomLip1_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_bottomLip2_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_bottomLip2_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_interpBottomLeft_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_interpBottomLeft_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_interpBottomRight_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_interpBottomRight_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_interpInnerLeft_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_interpInnerLeft_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_interpInnerRight_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_interpInnerRight_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_interpLowerLeft_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_interpLowerLeft_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_interpLowerRight_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_interpLowerRight_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_interpTopLeft_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_interpTopLeft_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_interpTopRight_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_interpTopRight_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_interpUpperLeft_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_interpUpperLeft_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_interpUpperRight_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_interpUpperRight_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_leftCorner_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_leftCorner_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_rightCorner_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_rightCorner_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_topLip1_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_topLip1_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceMouth_topLip2_get(long arg0, UIFaceMouth arg1);

    public static final native void UIFaceMouth_topLip2_set(long arg0, UIFaceMouth arg1, long arg2, Shape arg3);

    public static final native long UIFaceNose_bottom_get(long cPtr, UIFaceNose self);

    public static final native void UIFaceNose_bottom_set(long cPtr, UIFaceNose self, long valuePtr, Shape value);

    public static final native long UIFaceNose_left_get(long cPtr, UIFaceNose self);

    public static final native void UIFaceNose_left_set(long cPtr, UIFaceNose self, long valuePtr, Shape value);

    public static final native long UIFaceNose_right_get(long cPtr, UIFaceNose self);

    public static final native void UIFaceNose_right_set(long cPtr, UIFaceNose self, long valuePtr, Shape value);

    public static final native long UIFaceNose_tip_get(long cPtr, UIFaceNose self);

    public static final native void UIFaceNose_tip_set(long cPtr, UIFaceNose self, long valuePtr, Shape value);

    public static final native long UIFaceNose_top_get(long cPtr, UIFaceNose self);

    public static final native void UIFaceNose_top_set(long cPtr, UIFaceNose self, long valuePtr, Shape value);

    public static final native long UIFaceRectVector_get(long arg0, FaceRectVector arg1, int arg2);

    public static final native int UIFaceRect_getBottom(long arg0, FaceRect arg1);

    public static final native int UIFaceRect_getLeft(long arg0, FaceRect arg1);

    public static final native int UIFaceRect_getRight(long arg0, FaceRect arg1);

    public static final native int UIFaceRect_getTop(long arg0, FaceRect arg1);

    public static final native void UIFaceRect_setBottom(long arg0, FaceRect arg1, int arg2);

    public static final native void UIFaceRect_setLeft(long arg0, FaceRect arg1, int arg2);

    public static final native void UIFaceRect_setRight(long arg0, FaceRect arg1, int arg2);

    public static final native void UIFaceRect_setTop(long arg0, FaceRect arg1, int arg2);

    public static final native long UIFaceShape_shape1_get(long arg0, FaceShape arg1);

    public static final native void UIFaceShape_shape1_set(long arg0, FaceShape arg1, long arg2, Shape arg3);

    public static final native long UIFaceShape_shape2_get(long arg0, FaceShape arg1);

    public static final native void UIFaceShape_shape2_set(long arg0, FaceShape arg1, long arg2, Shape arg3);

    public static final native void UIFaceTattooColorVector_add(long arg0, FaceTattooColorVector arg1, long arg2, FaceTattooColor arg3);

    public static final native void UIFaceTattooColor_setBRatio(long arg0, FaceTattooColor arg1, int arg2);

    public static final native void UIFaceTattooColor_setBrightness(long arg0, FaceTattooColor arg1, int arg2);

    public static final native void UIFaceTattooColor_setColorAdjustable(long arg0, FaceTattooColor arg1, boolean arg2);

    public static final native void UIFaceTattooColor_setContrastFirstNewy(long arg0, FaceTattooColor arg1, int arg2);

    public static final native void UIFaceTattooColor_setContrastFirstOldy(long arg0, FaceTattooColor arg1, int arg2);

    public static final native void UIFaceTattooColor_setContrastSecondNewy(long arg0, FaceTattooColor arg1, int arg2);

    public static final native void UIFaceTattooColor_setContrastSecondOldy(long arg0, FaceTattooColor arg1, int arg2);

    public static final native void UIFaceTattooColor_setGRatio(long arg0, FaceTattooColor arg1, int arg2);

    public static final native void UIFaceTattooColor_setLuminanceParameter(long arg0, FaceTattooColor arg1, int arg2);

    public static final native void UIFaceTattooColor_setRRatio(long arg0, FaceTattooColor arg1, int arg2);

    public static final native void UIIntPointVector_add(long arg0, IntPointVector arg1, long arg2, IntPoint arg3);

    public static final native void UIIntPoint_x_set(long arg0, IntPoint arg1, int arg2);

    public static final native void UIIntPoint_y_set(long arg0, IntPoint arg1, int arg2);

    public static final native void UIIntVector_add(long arg0, IntVector arg1, int arg2);

    public static final native int UIIntVector_get(long arg0, IntVector arg1, int arg2);

    public static final native long UIIntVector_size(long arg0, IntVector arg1);

    public static final native float UIIrisRadius_getValue(long arg0, IrisRadius arg1);

    public static final native int UIModelRegion_bottom_get(long cPtr, UIModelRegion self);

    public static final native void UIModelRegion_bottom_set(long cPtr, UIModelRegion self, int value);

    public static final native int UIModelRegion_left_get(long cPtr, UIModelRegion self);

    public static final native void UIModelRegion_left_set(long cPtr, UIModelRegion self, int value);

    public static final native int UIModelRegion_right_get(long cPtr, UIModelRegion self);

    public static final native void UIModelRegion_right_set(long cPtr, UIModelRegion self, int value);

    public static final native int UIModelRegion_top_get(long cPtr, UIModelRegion self);

    public static final native void UIModelRegion_top_set(long cPtr, UIModelRegion self, int value);

    public static final native int UIOriginalBrow_bottom_get(long cPtr, UIOriginalBrow self);

    public static final native void UIOriginalBrow_bottom_set(long cPtr, UIOriginalBrow self, int value);

    public static final native int UIOriginalBrow_color_get(long cPtr, UIOriginalBrow self);

    public static final native void UIOriginalBrow_color_set(long cPtr, UIOriginalBrow self, int value);

    public static final native int UIOriginalBrow_left_get(long cPtr, UIOriginalBrow self);

    public static final native void UIOriginalBrow_left_set(long cPtr, UIOriginalBrow self, int value);

    public static final native int UIOriginalBrow_right_get(long cPtr, UIOriginalBrow self);

    public static final native void UIOriginalBrow_right_set(long cPtr, UIOriginalBrow self, int value);

    public static final native int UIOriginalBrow_top_get(long cPtr, UIOriginalBrow self);

    public static final native void UIOriginalBrow_top_set(long cPtr, UIOriginalBrow self, int value);

    public static final native long UIPointPairFeature_firstPoint_get(long cPtr, UIPointPairFeature self);

    public static final native void UIPointPairFeature_firstPoint_set(long cPtr, UIPointPairFeature self, long valuePtr, Shape value);

    public static final native long UIPointPairFeature_secondPoint_get(long cPtr, UIPointPairFeature self);

    public static final native void UIPointPairFeature_secondPoint_set(long cPtr, UIPointPairFeature self, long valuePtr, Shape value);

    public static final native int UIPoint_x_get(long cPtr, UIPoint self);

    public static final native void UIPoint_x_set(long cPtr, UIPoint self, int value);

    public static final native int UIPoint_y_get(long cPtr, UIPoint self);

    public static final native void UIPoint_y_set(long cPtr, UIPoint self, int value);

    public static final native long UIQuadrangle_left_get(long cPtr, UIQuadrangle self);

    public static final native void UIQuadrangle_left_set(long cPtr, UIQuadrangle self, long valuePtr, UIPoint value);

    public static final native long UIQuadrangle_lower_get(long cPtr, UIQuadrangle self);

    public static final native void UIQuadrangle_lower_set(long cPtr, UIQuadrangle self, long valuePtr, UIPoint value);

    public static final native long UIQuadrangle_right_get(long cPtr, UIQuadrangle self);

    public static final native void UIQuadrangle_right_set(long cPtr, UIQuadrangle self, long valuePtr, UIPoint value);

    public static final native long UIQuadrangle_upper_get(long cPtr, UIQuadrangle self);

    public static final native void UIQuadrangle_upper_set(long cPtr, UIQuadrangle self, long valuePtr, UIPoint value);

    public static final native long UISinglePointFeature_point_get(long cPtr, UISinglePointFeature self);

    public static final native void UISinglePointFeature_point_set(long cPtr, UISinglePointFeature self, long valuePtr, Shape value);

    public static final native float UITransform_getScale(long arg0, UITransform arg1);

    public static final native void UITransform_setScale(long arg0, UITransform arg1, float arg2);

    public static final native void UIVenusPipelineSettings_configAntiShine(long arg0, UIVenusPipelineSettings arg1, int arg2);

    public static final native void UIVenusPipelineSettings_configAutoSpotRemoval(long arg0, UIVenusPipelineSettings arg1, boolean arg2);

    public static final native void UIVenusPipelineSettings_configBlush();

    public static final native void UIVenusPipelineSettings_configDoubleEyelid();

    public static final native void UIVenusPipelineSettings_configEyeBagRemoval(long arg0, UIVenusPipelineSettings arg1, int arg2);

    public static final native void UIVenusPipelineSettings_configEyeContact();

    public static final native void UIVenusPipelineSettings_configEyeEnlarge(long arg0, UIVenusPipelineSettings arg1, int arg2);

    public static final native void UIVenusPipelineSettings_configEyebrow();

    public static final native void UIVenusPipelineSettings_configEyebrowBasePoints(long arg0, UIVenusPipelineSettings arg1, long arg2, AlignmentData arg3, long arg4, AlignmentData arg5);

    public static final native void UIVenusPipelineSettings_configEyebrowTattooLeft(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7);

    public static final native void UIVenusPipelineSettings_configEyebrowTattooRight(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7);

    public static final native void UIVenusPipelineSettings_configEyelash();

    public static final native void UIVenusPipelineSettings_configEyelashTattooLeftLower(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7);

    public static final native void UIVenusPipelineSettings_configEyelashTattooLeftUpper(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7);

    public static final native void UIVenusPipelineSettings_configEyelashTattooRightLower(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7);

    public static final native void UIVenusPipelineSettings_configEyelashTattooRightUpper(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7);

    public static final native void UIVenusPipelineSettings_configEyeliner();

    public static final native void UIVenusPipelineSettings_configEyelinerTattooLeft(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7);

    public static final native void UIVenusPipelineSettings_configEyelinerTattooRight(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7);

    public static final native void UIVenusPipelineSettings_configEyeshadow();

    public static final native void UIVenusPipelineSettings_configEyeshadowTattooLeft(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7);

    public static final native void UIVenusPipelineSettings_configEyeshadowTattooRight(long arg0, UIVenusPipelineSettings arg1, int arg2, int arg3, long arg4, UIFaceModelCacheVector arg5, long arg6, TransformMatrixVector arg7);

    public static final native void UIVenusPipelineSettings_configFaceArt();

    public static final native void UIVenusPipelineSettings_configFaceContour(long arg0, UIVenusPipelineSettings arg1, int arg2);

    public static final native void UIVenusPipelineSettings_configFaceContourPattern();

    public static final native void UIVenusPipelineSettings_configFaceData();

    public static final native void UIVenusPipelineSettings_configFaceReshape(long arg0, UIVenusPipelineSettings arg1, int arg2);

    public static final native void UIVenusPipelineSettings_configFaceWidget();

    public static final native void UIVenusPipelineSettings_configFoundation();

    public static final native void UIVenusPipelineSettings_configHairDye();

    public static final native void UIVenusPipelineSettings_configMouthOpen(long arg0, UIVenusPipelineSettings arg1, boolean arg2);

    public static final native void UIVenusPipelineSettings_configNoseEnhancement(long arg0, UIVenusPipelineSettings arg1, int arg2);

    public static final native void UIVenusPipelineSettings_configOneColorLipstick(long arg0, UIVenusPipelineSettings arg1, int arg2, boolean arg3, int arg4, int arg5, int arg6, int arg7, int arg8, long arg9, LipstickProfile arg10);

    public static final native void UIVenusPipelineSettings_configRedEyeRemoval(long arg0, UIVenusPipelineSettings arg1, boolean arg2);

    public static final native void UIVenusPipelineSettings_configSkinSmooth(long arg0, UIVenusPipelineSettings arg1, int arg2);

    public static final native void UIVenusPipelineSettings_configSparkleEye(long arg0, UIVenusPipelineSettings arg1, int arg2);

    public static final native void UIVenusPipelineSettings_configTeethWhitening(long arg0, UIVenusPipelineSettings arg1, boolean arg2, int arg3);

    public static final native void UIVenusPipelineSettings_configTwoColorsLipstick(long arg0, UIVenusPipelineSettings arg1, int arg2, boolean arg3, int arg4, boolean arg5, int arg6, int arg7, int arg8, int arg9, int arg10, int arg11, int arg12, int arg13, int arg14, long arg15, LipstickProfile arg16);

    public static final native void UIVenusPipelineSettings_configWig(long arg0, UIVenusPipelineSettings arg1, boolean arg2, boolean arg3, boolean arg4, boolean arg5, boolean arg6, long arg7, UITransform arg8, long arg9, WigMatrix arg10, long arg11, UIFaceModelCacheVector arg12, int arg13, int arg14, long arg15, WigAnchorPoint arg16, int arg17, boolean arg18);

    public static final native void UIVenusPipelineSettings_configWigTransform(long arg0, UIVenusPipelineSettings arg1, long arg2, UITransform arg3);

    public static final native boolean UIVenusPipelineSettings_getEnableEyeBrow(long arg0, UIVenusPipelineSettings arg1);

    public static final native boolean UIVenusPipelineSettings_getEnableEyeContact(long arg0, UIVenusPipelineSettings arg1);

    public static final native boolean UIVenusPipelineSettings_getEnableHairDye(long arg0, UIVenusPipelineSettings arg1);

    public static final native boolean UIVenusPipelineSettings_getEnableWig(long arg0, UIVenusPipelineSettings arg1);

    public static final native long UIVenusPipelineSettings_getEyeContactColor(long arg0, UIVenusPipelineSettings arg1);

    public static final native int UIVenusPipelineSettings_getEyeContactIntensity(long arg0, UIVenusPipelineSettings arg1);

    public static final native int UIVenusPipelineSettings_getEyeContactIntensitySize(long arg0, UIVenusPipelineSettings arg1);

    public static final native float UIVenusPipelineSettings_getEyeContactLeftIrisRadius(long arg0, UIVenusPipelineSettings arg1);

    public static final native long UIVenusPipelineSettings_getEyeContactMaskModelCache(long arg0, UIVenusPipelineSettings arg1);

    public static final native long UIVenusPipelineSettings_getEyeContactModelCache(long arg0, UIVenusPipelineSettings arg1);

    public static final native float UIVenusPipelineSettings_getEyeContactRightIrisRadius(long arg0, UIVenusPipelineSettings arg1);

    public static final native int UIVenusPipelineSettings_getEyebrowMode(long arg0, UIVenusPipelineSettings arg1);

    public static final native boolean UIVenusPipelineSettings_getIsWigModelChange(long arg0, UIVenusPipelineSettings arg1);

    public static final native void UIVenusPipelineSettings_getOriginalEyeBrow(long arg0, UIVenusPipelineSettings arg1, long arg2, AlignmentData arg3, long arg4, AlignmentData arg5);

    public static final native void UIVenusPipelineSettings_getWarpedWigImageInfo(long arg0, UIVenusPipelineSettings arg1, long arg2, UIWarpedWigImageInfo arg3);

    public static final native void UIVenusPipelineSettings_getWarpedWigTransform(long arg0, UIVenusPipelineSettings arg1, long arg2, UITransform arg3);

    public static final native long UIVenusPipelineSettings_getWigCache(long arg0, UIVenusPipelineSettings arg1);

    public static final native void UIVenusPipelineSettings_getWigModelAnchor(long arg0, UIVenusPipelineSettings arg1, long arg2, WigAnchorPoint arg3);

    public static final native boolean UIVenusPipelineSettings_isForceApplyWigPosition(long arg0, UIVenusPipelineSettings arg1);

    public static final native boolean UIVenusPipelineSettings_isModelEyebrowRectAllZero(long arg0, UIVenusPipelineSettings arg1);

    public static final native long UIVenusPipelineSettings_queryFaceRect(long arg0, UIVenusPipelineSettings arg1);

    public static final native long UIVenusPipelineSettings_queryFeaturePoints(long arg0, UIVenusPipelineSettings arg1);

    public static final native void UIVenusPipelineSettings_setIsWigModelChange(long arg0, UIVenusPipelineSettings arg1, boolean arg2);

    public static final native void UIVenusPipelineSettings_updateEyebrowMode(long arg0, UIVenusPipelineSettings arg1, int arg2);

    public static final native long UIWigAnchorPoints_left_get(long cPtr, UIWigAnchorPoints self);

    public static final native void UIWigAnchorPoints_left_set(long cPtr, UIWigAnchorPoints self, long valuePtr, WigAnchorPoint value);

    public static final native long UIWigAnchorPoints_right_get(long cPtr, UIWigAnchorPoints self);

    public static final native void UIWigAnchorPoints_right_set(long cPtr, UIWigAnchorPoints self, long valuePtr, WigAnchorPoint value);

    public static final native long UIWigAnchorPoints_top_get(long cPtr, UIWigAnchorPoints self);

    public static final native void UIWigAnchorPoints_top_set(long cPtr, UIWigAnchorPoints self, long valuePtr, WigAnchorPoint value);

    public static final native int UIWigColor_engineColor0_get(long cPtr, UIWigColor self);

    public static final native void UIWigColor_engineColor0_set(long cPtr, UIWigColor self, int value);

    public static final native int UIWigColor_engineColor1_get(long cPtr, UIWigColor self);

    public static final native void UIWigColor_engineColor1_set(long cPtr, UIWigColor self, int value);

    public static final native int UIWigColor_engineColor2_get(long cPtr, UIWigColor self);

    public static final native void UIWigColor_engineColor2_set(long cPtr, UIWigColor self, int value);

    public static final native int UIWigColor_engineColor3_get(long cPtr, UIWigColor self);

    public static final native void UIWigColor_engineColor3_set(long cPtr, UIWigColor self, int value);

    public static final native int UIWigColor_engineColor4_get(long cPtr, UIWigColor self);

    public static final native void UIWigColor_engineColor4_set(long cPtr, UIWigColor self, int value);

    public static final native int UIWigColor_engineColor5_get(long cPtr, UIWigColor self);

    public static final native void UIWigColor_engineColor5_set(long cPtr, UIWigColor self, int value);

    public static final native int UIWigColor_engineColor6_get(long cPtr, UIWigColor self);

    public static final native void UIWigColor_engineColor6_set(long cPtr, UIWigColor self, int value);

    public static final native int UIWigColor_engineColor7_get(long cPtr, UIWigColor self);

    public static final native void UIWigColor_engineColor7_set(long cPtr, UIWigColor self, int value);

    public static final native int WigAnchorPoint_x_get(long cPtr, WigAnchorPoint self);

    public static final native void WigAnchorPoint_x_set(long cPtr, WigAnchorPoint self, int value);

    public static final native int WigAnchorPoint_y_get(long cPtr, WigAnchorPoint self);

    public static final native void WigAnchorPoint_y_set(long cPtr, WigAnchorPoint self, int value);

    public static final native void delete_AlignmentData(long cPtr);

    public static final native void delete_BrowShape(long cPtr);

    public static final native void delete_CUIVenus(long arg0);

    public static final native void delete_EyeShape(long cPtr);

    public static final native void delete_EyebrowMatrix(long cPtr);

    public static final native void delete_FaceAlignmentData(long cPtr);

    public static final native void delete_FacePoint(long cPtr);

    public static final native void delete_FaceTrackerData(long cPtr);

    public static final native void delete_LineSegment(long cPtr);

    public static final native void delete_LipstickProfile(long cPtr);

    public static final native void delete_LookParameters(long cPtr);

    public static final native void delete_ModelVersion(long cPtr);

    public static final native void delete_Shape(long cPtr);

    public static final native void delete_TransformMatrixVector(long cPtr);

    public static final native void delete_UIBoolVector(long arg0);

    public static final native void delete_UIColor(long arg0);

    public static final native void delete_UIColorVector(long arg0);

    public static final native void delete_UICurvePoints(long cPtr);

    public static final native void delete_UIFaceEye(long cPtr);

    public static final native void delete_UIFaceForehead(long arg0);

    public static final native void delete_UIFaceModelCacheVector(long arg0);

    public static final native void delete_UIFaceMouth(long arg0);

    public static final native void delete_UIFaceNose(long cPtr);

    public static final native void delete_UIFaceRect(long arg0);

    public static final native void delete_UIFaceRectVector(long arg0);

    public static final native void delete_UIFaceShape(long arg0);

    public static final native void delete_UIFaceTattooColor(long arg0);

    public static final native void delete_UIFaceTattooColorVector(long arg0);

    public static final native void delete_UIIntPoint(long arg0);

    public static final native void delete_UIIntPointVector(long arg0);

    public static final native void delete_UIIntVector(long arg0);

    public static final native void delete_UIIrisRadius(long arg0);

    public static final native void delete_UIModelRegion(long cPtr);

    public static final native void delete_UIOriginalBrow(long cPtr);

    public static final native void delete_UIPoint(long cPtr);

    public static final native void delete_UIPointPairFeature(long cPtr);

    public static final native void delete_UIQuadrangle(long cPtr);

    public static final native void delete_UISinglePointFeature(long cPtr);

    public static final native void delete_UITransform(long arg0);

    public static final native void delete_UIVenusPipelineSettings(long arg0);

    public static final native void delete_UIWarpedWigImageInfo(long arg0);

    public static final native void delete_UIWigAnchorPoints(long cPtr);

    public static final native void delete_UIWigColor(long cPtr);

    public static final native void delete_WigAnchorPoint(long cPtr);

    public static final native void delete_WigMatrix(long cPtr);

    public static final native void delete_WigParameters(long cPtr);

    public static final native long new_AlignmentData();

    public static final native long new_BrowShape();

    public static final native long new_CUIVenus();

    public static final native long new_EyeShape();

    public static final native long new_EyebrowMatrix();

    public static final native long new_FaceAlignmentData();

    public static final native long new_FacePoint();

    public static final native long new_FaceTrackerData();

    public static final native long new_LineSegment();

    public static final native long new_LipstickProfile();

    public static final native long new_LookParameters();

    public static final native long new_ModelVersion();

    public static final native long new_Shape();

    public static final native long new_TransformMatrixVector();

    public static final native long new_UIBoolVector__SWIG_0();

    public static final native long new_UIColorVector__SWIG_0();

    public static final native long new_UIColor__SWIG_0();

    public static final native long new_UIColor__SWIG_1(int arg0, int arg1, int arg2);

    public static final native long new_UICurvePoints();

    public static final native long new_UIFaceEye();

    public static final native long new_UIFaceModelCacheVector__SWIG_0();

    public static final native long new_UIFaceMouth__SWIG_0();

    public static final native long new_UIFaceNose();

    public static final native long new_UIFaceRectVector__SWIG_0();

    public static final native long new_UIFaceRect__SWIG_0();

    public static final native long new_UIFaceRect__SWIG_1(long arg0, FaceRect arg1);

    public static final native long new_UIFaceShape__SWIG_0();

    public static final native long new_UIFaceTattooColorVector__SWIG_0();

    public static final native long new_UIFaceTattooColor__SWIG_0();

    public static final native long new_UIIntPointVector__SWIG_0();

    public static final native long new_UIIntPoint__SWIG_0();

    public static final native long new_UIIntVector__SWIG_0();

    public static final native long new_UIIrisRadius__SWIG_0();

    public static final native long new_UIIrisRadius__SWIG_1(long arg0, IrisRadius arg1);

    public static final native long new_UIModelRegion();

    public static final native long new_UIOriginalBrow();

    public static final native long new_UIPoint();

    public static final native long new_UIPointPairFeature();

    public static final native long new_UIQuadrangle();

    public static final native long new_UISinglePointFeature();

    public static final native long new_UITransform__SWIG_0();

    public static final native long new_UITransform__SWIG_1(long arg0, UITransform arg1);

    public static final native long new_UIVenusPipelineSettings__SWIG_0();

    public static final native long new_UIVenusPipelineSettings__SWIG_1(long arg0, UIVenusPipelineSettings arg1);

    public static final native long new_UIWarpedWigImageInfo__SWIG_0();

    public static final native long new_UIWigAnchorPoints();

    public static final native long new_UIWigColor();

    public static final native long new_WigAnchorPoint();

    public static final native long new_WigMatrix();

    public static final native long new_WigParameters();
}
