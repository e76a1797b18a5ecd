/*
 * Holds the handle of a native settings object for a face makeup pipeline, and each feature method
 * forwards to UIVenusJNI with that handle and this object. The config methods push effect
 * parameters, turning wrapper arguments into raw handles with getCPtr or getPointer and enum
 * arguments into ints with swigValue; the get, is and query methods read state back. Methods that
 * return a wrapper build it with ownership flag true, so each result is a separate wrapper marked
 * as owner. The void get methods can hand results back only through the objects passed in.
 */
package com.torletro.youcammakeup.jniproxy;

public class UIVenusPipelineSettings {
    /**
     * Ownership flag: when true, releaseNative hands swigCPtr to delete_UIVenusPipelineSettings;
     * it is cleared first so that call happens at most once.
     */
    protected transient boolean swigCMemOwn;
    /**
     * Raw native address, 0 once released; every method below passes it as it is, so calls belong
     * before releaseNative.
     */
    private transient long swigCPtr;
    public UIVenusPipelineSettings() {
        this(UIVenusJNI.new_UIVenusPipelineSettings__SWIG_0(), true);
    }
    /**
     * Copy constructor: the new native object is built from other's handle and owned by the new
     * wrapper, so each of the two wrappers deletes only its own handle.
     */
    public UIVenusPipelineSettings(UIVenusPipelineSettings other) {
        this(UIVenusJNI.new_UIVenusPipelineSettings__SWIG_1(UIVenusPipelineSettings.getCPtr(other), other), true);
    }
    /**
     * Adopts an existing handle; pass cMemoryOwn true only if nothing else will delete that
     * object.
     */
    protected UIVenusPipelineSettings(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }
    /**
     * Used when a settings object is itself an argument; null becomes 0.
     */
    protected static long getCPtr(UIVenusPipelineSettings obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }
    /**
     * Synchronized with the finalizer: if both run, the first clears swigCMemOwn and zeroes
     * swigCPtr, so the second stops at the outer check.
     */
    public synchronized void releaseNative() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_UIVenusPipelineSettings(swigCPtr);
            }
            swigCPtr = 0;
        }
    }
    /**
     * Collector timing is not fixed, so a long-lived pipeline should call releaseNative rather
     * than rely on this.
     */
    @Override
    protected void finalize() {
        releaseNative();
    }
    /**
     * Each call wraps a new handle with ownership true, so two calls give two separate owners;
     * release each one or leave it to its finalizer.
     */
    public FaceRect queryFaceRect() {
        return new FaceRect(UIVenusJNI.UIVenusPipelineSettings_queryFaceRect(swigCPtr, this), true);
    }
    /**
     * Same ownership rule as queryFaceRect: the FaceAlignmentData returned is a new owning wrapper
     * on each call.
     */
    public FaceAlignmentData queryFeaturePoints() {
        return new FaceAlignmentData(UIVenusJNI.UIVenusPipelineSettings_queryFeaturePoints(swigCPtr, this), true);
    }
    /**
     * FaceRect is converted with getPointer and the other three with getCPtr; aTrackerData and
     * aSmoothedData share a type, so swapping them compiles without error and the order must be
     * kept.
     */
    public void configFaceData(FaceRect faceRect, FaceAlignmentData faceAlignmentData, FaceTrackerData aTrackerData, FaceTrackerData aSmoothedData) {
        UIVenusJNI.UIVenusPipelineSettings_configFaceData(swigCPtr, this, FaceRect.getPointer(faceRect), faceRect, FaceAlignmentData.getCPtr(faceAlignmentData), faceAlignmentData, FaceTrackerData.getCPtr(aTrackerData), aTrackerData, FaceTrackerData.getCPtr(aSmoothedData), aSmoothedData);
    }
    /**
     * mode.swigValue() is evaluated before the native call, so a null mode throws
     * NullPointerException and the native config call is never made.
     */
    public void configFoundation(int type, ColorValue color, UIFoundationIntensityMode mode) {
        UIVenusJNI.UIVenusPipelineSettings_configFoundation(swigCPtr, this, type, ColorValue.getPointer(color), color, mode.swigValue());
    }
    /**
     * The simple config methods that follow take plain ints and booleans and forward them
     * unchanged, with no range check in Java.
     */
    public void configSparkleEye(int degree) {
        UIVenusJNI.UIVenusPipelineSettings_configSparkleEye(swigCPtr, this, degree);
    }
    public void configRedEyeRemoval(boolean enabled) {
        UIVenusJNI.UIVenusPipelineSettings_configRedEyeRemoval(swigCPtr, this, enabled);
    }
    public void configFaceReshape(int degree) {
        UIVenusJNI.UIVenusPipelineSettings_configFaceReshape(swigCPtr, this, degree);
    }
    public void configFaceContour(int degree) {
        UIVenusJNI.UIVenusPipelineSettings_configFaceContour(swigCPtr, this, degree);
    }
    public void configNoseEnhancement(int degree) {
        UIVenusJNI.UIVenusPipelineSettings_configNoseEnhancement(swigCPtr, this, degree);
    }
    public void configAutoSpotRemoval(boolean enabled) {
        UIVenusJNI.UIVenusPipelineSettings_configAutoSpotRemoval(swigCPtr, this, enabled);
    }
    /**
     * enabled and degree travel together; degree is forwarded even when enabled is false.
     */
    public void configTeethWhitening(boolean enabled, int degree) {
        UIVenusJNI.UIVenusPipelineSettings_configTeethWhitening(swigCPtr, this, enabled, degree);
    }
    public void configEyeBagRemoval(int degree) {
        UIVenusJNI.UIVenusPipelineSettings_configEyeBagRemoval(swigCPtr, this, degree);
    }
    /**
     * The colour comes as three separate ints r, g and b rather than a ColorValue; since the
     * surrounding arguments are ints too, the compiler cannot catch a swapped position.
     */
    public void configOneColorLipstick(int degree, boolean enableGloss, int typeId, int r, int g, int b, int glossDegree, LipstickProfile profile) {
        UIVenusJNI.UIVenusPipelineSettings_configOneColorLipstick(swigCPtr, this, degree, enableGloss, typeId, r, g, b, glossDegree, LipstickProfile.getCPtr(profile), profile);
    }
    /**
     * Takes two colour triples, the a set for the first colour and the b set for the second, plus
     * a gloss flag and type id for each; lowerRegionWeight comes before upperRegionWeight, and as
     * all of these are ints or booleans, a swapped argument compiles without error.
     */
    public void configTwoColorsLipstick(int degree, boolean enableGloss, int typeId1, boolean enableGloss2, int typeId2, int r_a, int g_a, int b_a, int r_b, int g_b, int b_b, int lowerRegionWeight, int upperRegionWeight, LipstickProfile profile) {
        UIVenusJNI.UIVenusPipelineSettings_configTwoColorsLipstick(swigCPtr, this, degree, enableGloss, typeId1, enableGloss2, typeId2, r_a, g_a, b_a, r_b, g_b, b_b, lowerRegionWeight, upperRegionWeight, LipstickProfile.getCPtr(profile), profile);
    }
    public void configMouthOpen(boolean enabled) {
        UIVenusJNI.UIVenusPipelineSettings_configMouthOpen(swigCPtr, this, enabled);
    }
    public void configSkinSmooth(int degree) {
        UIVenusJNI.UIVenusPipelineSettings_configSkinSmooth(swigCPtr, this, degree);
    }
    /**
     * Both vectors go by handle rather than as a Java copy. The eyeliner and eyeshadow tattoo
     * methods share this signature and differ only in the side and the UIVenusJNI entry they call.
     */
    public void configEyelinerTattooLeft(int type, int degree, UIFaceModelCacheVector cacheArray, TransformMatrixVector transformMatrixArray) {
        UIVenusJNI.UIVenusPipelineSettings_configEyelinerTattooLeft(swigCPtr, this, type, degree, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, TransformMatrixVector.getCPtr(transformMatrixArray), transformMatrixArray);
    }
    public void configEyelinerTattooRight(int type, int degree, UIFaceModelCacheVector cacheArray, TransformMatrixVector transformMatrixArray) {
        UIVenusJNI.UIVenusPipelineSettings_configEyelinerTattooRight(swigCPtr, this, type, degree, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, TransformMatrixVector.getCPtr(transformMatrixArray), transformMatrixArray);
    }
    public void configEyeshadowTattooLeft(int type, int degree, UIFaceModelCacheVector cacheArray, TransformMatrixVector transformMatrixArray) {
        UIVenusJNI.UIVenusPipelineSettings_configEyeshadowTattooLeft(swigCPtr, this, type, degree, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, TransformMatrixVector.getCPtr(transformMatrixArray), transformMatrixArray);
    }
    public void configEyeshadowTattooRight(int type, int degree, UIFaceModelCacheVector cacheArray, TransformMatrixVector transformMatrixArray) {
        UIVenusJNI.UIVenusPipelineSettings_configEyeshadowTattooRight(swigCPtr, this, type, degree, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, TransformMatrixVector.getCPtr(transformMatrixArray), transformMatrixArray);
    }
    /**
     * configFaceArt and configFaceWidget take identical argument lists and differ only in the
     * native entry they call.
     */
    public void configFaceArt(UIFaceModelCacheVector cacheArray, IntPointVector translateArray, FaceTattooColorVector colorArray, BoolVector colorPatternArray) {
        UIVenusJNI.UIVenusPipelineSettings_configFaceArt(swigCPtr, this, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, IntPointVector.getPointer(translateArray), translateArray, FaceTattooColorVector.getPointer(colorArray), colorArray, BoolVector.getPointer(colorPatternArray), colorPatternArray);
    }
    public void configFaceWidget(UIFaceModelCacheVector cacheArray, IntPointVector translateArray, FaceTattooColorVector colorArray, BoolVector colorPatternArray) {
        UIVenusJNI.UIVenusPipelineSettings_configFaceWidget(swigCPtr, this, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, IntPointVector.getPointer(translateArray), translateArray, FaceTattooColorVector.getPointer(colorArray), colorArray, BoolVector.getPointer(colorPatternArray), colorPatternArray);
    }
    /**
     * Three of the arguments are IntVector (colorArray, globalParamArray, colorPatternArray), so
     * the compiler cannot tell them apart and their positions must be kept.
     */
    public void configFaceContourPattern(int typeId, IntVector colorArray, IntVector globalParamArray, ColorVector colorParamArray, IntVector colorPatternArray, UIFaceModelCacheVector cacheArray, IntPointVector translateArray, BoolVector patternFlagArray) {
        UIVenusJNI.UIVenusPipelineSettings_configFaceContourPattern(swigCPtr, this, typeId, IntVector.getPointer(colorArray), colorArray, IntVector.getPointer(globalParamArray), globalParamArray, ColorVector.getPointer(colorParamArray), colorParamArray, IntVector.getPointer(colorPatternArray), colorPatternArray, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, IntPointVector.getPointer(translateArray), translateArray, BoolVector.getPointer(patternFlagArray), patternFlagArray);
    }
    public boolean isModelEyebrowRectAllZero() {
        return UIVenusJNI.UIVenusPipelineSettings_isModelEyebrowRectAllZero(swigCPtr, this);
    }
    public void configEyeEnlarge(int degree) {
        UIVenusJNI.UIVenusPipelineSettings_configEyeEnlarge(swigCPtr, this, degree);
    }
    /**
     * Shares its argument layout with configEyelash and configEyeliner, except that those two add
     * a trailing patternId.
     */
    public void configDoubleEyelid(int degree, ColorValue color, UIFaceModelCacheVector cacheArray, TransformMatrixVector transformMatrixArray) {
        UIVenusJNI.UIVenusPipelineSettings_configDoubleEyelid(swigCPtr, this, degree, ColorValue.getPointer(color), color, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, TransformMatrixVector.getCPtr(transformMatrixArray), transformMatrixArray);
    }
    /**
     * degree comes last here, after caseNoArray, unlike most config methods where it leads;
     * globalParamArray, colorPatternArray and caseNoArray are all IntVector, so their order is
     * unchecked.
     */
    public void configEyeshadow(IntVector globalParamArray, ColorVector colorParamArray, IntVector colorPatternArray, UIFaceModelCacheVector cacheArray, TransformMatrixVector transformMatrixArray, IntVector caseNoArray, int degree) {
        UIVenusJNI.UIVenusPipelineSettings_configEyeshadow(swigCPtr, this, IntVector.getPointer(globalParamArray), globalParamArray, ColorVector.getPointer(colorParamArray), colorParamArray, IntVector.getPointer(colorPatternArray), colorPatternArray, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, TransformMatrixVector.getCPtr(transformMatrixArray), transformMatrixArray, IntVector.getPointer(caseNoArray), caseNoArray, degree);
    }
    public void configEyelash(int degree, ColorValue color, UIFaceModelCacheVector cacheArray, TransformMatrixVector transformMatrixArray, int patternId) {
        UIVenusJNI.UIVenusPipelineSettings_configEyelash(swigCPtr, this, degree, ColorValue.getPointer(color), color, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, TransformMatrixVector.getCPtr(transformMatrixArray), transformMatrixArray, patternId);
    }
    /**
     * p2 is passed through as given; the four eyelash tattoo methods share this signature and
     * differ only in the Left or Right and Upper or Lower entry they call.
     */
    public void configEyelashTattooLeftUpper(int typeId, int p2, UIFaceModelCacheVector cacheArray, TransformMatrixVector transformMatrixArray) {
        UIVenusJNI.UIVenusPipelineSettings_configEyelashTattooLeftUpper(swigCPtr, this, typeId, p2, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, TransformMatrixVector.getCPtr(transformMatrixArray), transformMatrixArray);
    }
    public void configEyelashTattooRightUpper(int typeId, int p2, UIFaceModelCacheVector cacheArray, TransformMatrixVector transformMatrixArray) {
        UIVenusJNI.UIVenusPipelineSettings_configEyelashTattooRightUpper(swigCPtr, this, typeId, p2, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, TransformMatrixVector.getCPtr(transformMatrixArray), transformMatrixArray);
    }
    public void configEyelashTattooLeftLower(int typeId, int p2, UIFaceModelCacheVector cacheArray, TransformMatrixVector transformMatrixArray) {
        UIVenusJNI.UIVenusPipelineSettings_configEyelashTattooLeftLower(swigCPtr, this, typeId, p2, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, TransformMatrixVector.getCPtr(transformMatrixArray), transformMatrixArray);
    }
    public void configEyelashTattooRightLower(int typeId, int p2, UIFaceModelCacheVector cacheArray, TransformMatrixVector transformMatrixArray) {
        UIVenusJNI.UIVenusPipelineSettings_configEyelashTattooRightLower(swigCPtr, this, typeId, p2, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, TransformMatrixVector.getCPtr(transformMatrixArray), transformMatrixArray);
    }
    public void configEyeliner(int degree, ColorValue color, UIFaceModelCacheVector cacheArray, TransformMatrixVector transformMatrixArray, int patternId) {
        UIVenusJNI.UIVenusPipelineSettings_configEyeliner(swigCPtr, this, degree, ColorValue.getPointer(color), color, UIFaceModelCacheVector.getCPtr(cacheArray), cacheArray, TransformMatrixVector.getCPtr(transformMatrixArray), transformMatrixArray, patternId);
    }
    /**
     * Takes the cache names as two plain Strings instead of a UIFaceModelCacheVector;
     * edgeCacheName is sent even when enableEdge is false.
     */
    public void configBlush(int degree, ColorValue color, String cacheName, String edgeCacheName, boolean enableEdge) {
        UIVenusJNI.UIVenusPipelineSettings_configBlush(swigCPtr, this, degree, ColorValue.getPointer(color), color, cacheName, edgeCacheName, enableEdge);
    }
    /**
     * Both configEyebrow overloads take 24 arguments. The compiler picks this one from the
     * EyebrowMatrix types in positions five to nine and AlignmentData in twelve and thirteen, so
     * passing bare null for all of those is ambiguous and needs casts. A null mode throws
     * NullPointerException at swigValue before the native call.
     */
    public void configEyebrow(int type, int degree1, ColorValue color, UIFaceModelCacheVector cacheNameArray, EyebrowMatrix originMatrix, EyebrowMatrix originMatrix2, EyebrowMatrix originMatrixMirror, EyebrowMatrix originMatrixMirror2, EyebrowMatrix originMatrixROI, UIEyebrowMode mode, int drawingMode, AlignmentData aAlignmentRefMatrix, AlignmentData aAlignmentRefMatrixMirror, int positionX, int positionY, int alignImageWidth, int alignImageHeight, int guidelineStart, int alignPointStart, int alignPointEnd, int anchorPointIndex, boolean alignHorizontal, boolean alignVertical, boolean needGuideline) {
        UIVenusJNI.UIVenusPipelineSettings_configEyebrow(swigCPtr, this, type, degree1, ColorValue.getPointer(color), color, UIFaceModelCacheVector.getCPtr(cacheNameArray), cacheNameArray, EyebrowMatrix.getCPtr(originMatrix), originMatrix, EyebrowMatrix.getCPtr(originMatrix2), originMatrix2, EyebrowMatrix.getCPtr(originMatrixMirror), originMatrixMirror, EyebrowMatrix.getCPtr(originMatrixMirror2), originMatrixMirror2, EyebrowMatrix.getCPtr(originMatrixROI), originMatrixROI, mode.swigValue(), drawingMode, AlignmentData.getCPtr(aAlignmentRefMatrix), aAlignmentRefMatrix, AlignmentData.getCPtr(aAlignmentRefMatrixMirror), aAlignmentRefMatrixMirror, positionX, positionY, alignImageWidth, alignImageHeight, guidelineStart, alignPointStart, alignPointEnd, anchorPointIndex, alignHorizontal, alignVertical, needGuideline);
    }
    /**
     * aPoints and aPointsMirror share a type, so their order is not checked by the compiler.
     */
    public void configEyebrowBasePoints(AlignmentData aPoints, AlignmentData aPointsMirror) {
        UIVenusJNI.UIVenusPipelineSettings_configEyebrowBasePoints(swigCPtr, this, AlignmentData.getCPtr(aPoints), aPoints, AlignmentData.getCPtr(aPointsMirror), aPointsMirror);
    }
    /**
     * Returns nothing, so any result can come back only through aPoints and aPointsMirror; pass
     * objects that the caller keeps and reads afterward.
     */
    public void getOriginalEyeBrow(AlignmentData aPoints, AlignmentData aPointsMirror) {
        UIVenusJNI.UIVenusPipelineSettings_getOriginalEyeBrow(swigCPtr, this, AlignmentData.getCPtr(aPoints), aPoints, AlignmentData.getCPtr(aPointsMirror), aPointsMirror);
    }
    /**
     * Converts the native int back with UIEyebrowMode.swigToEnum, pairing with the swigValue that
     * updateEyebrowMode and configEyebrow send.
     */
    public UIEyebrowMode getEyebrowMode() {
        return UIEyebrowMode.swigToEnum(UIVenusJNI.UIVenusPipelineSettings_getEyebrowMode(swigCPtr, this));
    }
    public void updateEyebrowMode(UIEyebrowMode mode) {
        UIVenusJNI.UIVenusPipelineSettings_updateEyebrowMode(swigCPtr, this, mode.swigValue());
    }
    public void configEyebrowTattooLeft(int typeId, int degree, UIFaceModelCacheVector cacheNameArray, TransformMatrixVector transformMatrixArray) {
        UIVenusJNI.UIVenusPipelineSettings_configEyebrowTattooLeft(swigCPtr, this, typeId, degree, UIFaceModelCacheVector.getCPtr(cacheNameArray), cacheNameArray, TransformMatrixVector.getCPtr(transformMatrixArray), transformMatrixArray);
    }
    public void configEyebrowTattooRight(int typeId, int degree, UIFaceModelCacheVector cacheNameArray, TransformMatrixVector transformMatrixArray) {
        UIVenusJNI.UIVenusPipelineSettings_configEyebrowTattooRight(swigCPtr, this, typeId, degree, UIFaceModelCacheVector.getCPtr(cacheNameArray), cacheNameArray, TransformMatrixVector.getCPtr(transformMatrixArray), transformMatrixArray);
    }
    /**
     * aHairColorL and aHairColorA share the IntVector type, so their order is unchecked; aDyeLevel
     * and aSoftLevel are floats rather than ints, and a null anHairDyeMode throws at swigValue.
     */
    public void configHairDye(IntVector aHairColorL, IntVector aHairColorA, ColorVector aHairColorWeight, UIHairDyeMode anHairDyeMode, float aDyeLevel, float aSoftLevel) {
        UIVenusJNI.UIVenusPipelineSettings_configHairDye(swigCPtr, this, IntVector.getPointer(aHairColorL), aHairColorL, IntVector.getPointer(aHairColorA), aHairColorA, ColorVector.getPointer(aHairColorWeight), aHairColorWeight, anHairDyeMode.swigValue(), aDyeLevel, aSoftLevel);
    }
    /**
     * Takes thirteen arguments, five of them leading booleans whose order the compiler cannot
     * check. transformResult, matrixResult, wigMaskCache and wigAnchorPoint go by handle, and
     * colorMode goes by swigValue, so a null colorMode throws NullPointerException before the
     * native call.
     */
    public void configWig(boolean hairEnable, boolean dyeEnable, boolean colorEnable, boolean maskEnable, boolean resetMask, UITransform transformResult, WigMatrix matrixResult, UIFaceModelCacheVector wigMaskCache, int wigMaskWidth, int wigMaskHeight, UIWigAnchorPoints wigAnchorPoint, UIWigColoringMode colorMode, boolean isAppsFlyer) {
        UIVenusJNI.UIVenusPipelineSettings_configWig(swigCPtr, this, hairEnable, dyeEnable, colorEnable, maskEnable, resetMask, UITransform.getCPtr(transformResult), transformResult, WigMatrix.getCPtr(matrixResult), matrixResult, UIFaceModelCacheVector.getCPtr(wigMaskCache), wigMaskCache, wigMaskWidth, wigMaskHeight, UIWigAnchorPoints.getCPtr(wigAnchorPoint), wigAnchorPoint, colorMode.swigValue(), isAppsFlyer);
    }
    public void configWigTransform(UITransform transform) {
        UIVenusJNI.UIVenusPipelineSettings_configWigTransform(swigCPtr, this, UITransform.getCPtr(transform), transform);
    }
    /**
     * Reads through getEnableWig; isHairDyeEnabled, isEyeBrowEnabled and isEyeContactEnabled
     * follow the same getEnable pattern.
     */
    public boolean isWigEnabled() {
        return UIVenusJNI.UIVenusPipelineSettings_getEnableWig(swigCPtr, this);
    }
    public boolean isForceApplyWigPosition() {
        return UIVenusJNI.UIVenusPipelineSettings_isForceApplyWigPosition(swigCPtr, this);
    }
    public boolean isHairDyeEnabled() {
        return UIVenusJNI.UIVenusPipelineSettings_getEnableHairDye(swigCPtr, this);
    }
    public boolean isEyeBrowEnabled() {
        return UIVenusJNI.UIVenusPipelineSettings_getEnableEyeBrow(swigCPtr, this);
    }
    public boolean isEyeContactEnabled() {
        return UIVenusJNI.UIVenusPipelineSettings_getEnableEyeContact(swigCPtr, this);
    }
    /**
     * The returned vector is marked as owner, so its releaseNative passes the handle to
     * delete_UIFaceModelCacheVector, and each call yields a separate wrapper.
     */
    public UIFaceModelCacheVector getWigCache() {
        return new UIFaceModelCacheVector(UIVenusJNI.UIVenusPipelineSettings_getWigCache(swigCPtr, this), true);
    }
    /**
     * color is a plain int here while centerColor is a ColorVector; the two iris radii are floats,
     * left before right.
     */
    public void configEyeContact(int degree, int color, float leftIrisRadius, float rightIrisRadius, ColorVector centerColor, UIFaceModelCacheVector modelCache, UIFaceModelCacheVector maskCache) {
        UIVenusJNI.UIVenusPipelineSettings_configEyeContact(swigCPtr, this, degree, color, leftIrisRadius, rightIrisRadius, ColorVector.getPointer(centerColor), centerColor, UIFaceModelCacheVector.getCPtr(modelCache), modelCache, UIFaceModelCacheVector.getCPtr(maskCache), maskCache);
    }
    /**
     * The color value configEyeContact was given (its second argument).
     */
    public int getEyeContactColor() {
        return UIVenusJNI.UIVenusPipelineSettings_getEyeContactColor(swigCPtr, this);
    }
    public int getEyeContactIntensity() {
        return UIVenusJNI.UIVenusPipelineSettings_getEyeContactIntensity(swigCPtr, this);
    }
    public int getEyeContactIntensitySize() {
        return UIVenusJNI.UIVenusPipelineSettings_getEyeContactIntensitySize(swigCPtr, this);
    }
    public float getEyeContactLeftIrisRadius() {
        return UIVenusJNI.UIVenusPipelineSettings_getEyeContactLeftIrisRadius(swigCPtr, this);
    }
    public float getEyeContactRightIrisRadius() {
        return UIVenusJNI.UIVenusPipelineSettings_getEyeContactRightIrisRadius(swigCPtr, this);
    }
    /**
     * As with getWigCache, each call returns a new owning UIFaceModelCacheVector;
     * getEyeContactMaskModelCache below behaves the same.
     */
    public UIFaceModelCacheVector getEyeContactModelCache() {
        return new UIFaceModelCacheVector(UIVenusJNI.UIVenusPipelineSettings_getEyeContactModelCache(swigCPtr, this), true);
    }
    public UIFaceModelCacheVector getEyeContactMaskModelCache() {
        return new UIFaceModelCacheVector(UIVenusJNI.UIVenusPipelineSettings_getEyeContactMaskModelCache(swigCPtr, this), true);
    }
    public void configAntiShine(int degree) {
        UIVenusJNI.UIVenusPipelineSettings_configAntiShine(swigCPtr, this, degree);
    }
    /**
     * Reads through getIsWigModelChange; setWigModelChange writes through setIsWigModelChange.
     */
    public boolean isWigModelChange() {
        return UIVenusJNI.UIVenusPipelineSettings_getIsWigModelChange(swigCPtr, this);
    }
    public void setWigModelChange(boolean value) {
        UIVenusJNI.UIVenusPipelineSettings_setIsWigModelChange(swigCPtr, this, value);
    }
    /**
     * Being void, it can return results only through the UIWarpedWigImageInfo passed in, so create
     * one with its public constructor and read it after this call; getWigModelAnchor and
     * getWarpedWigTransform follow the same pattern with their own argument types.
     */
    public void getWarpedWigImageInfo(UIWarpedWigImageInfo warpedWigImageInfo) {
        UIVenusJNI.UIVenusPipelineSettings_getWarpedWigImageInfo(swigCPtr, this, UIWarpedWigImageInfo.getCPtr(warpedWigImageInfo), warpedWigImageInfo);
    }
    public void getWigModelAnchor(UIWigAnchorPoints wigModelAnchor) {
        UIVenusJNI.UIVenusPipelineSettings_getWigModelAnchor(swigCPtr, this, UIWigAnchorPoints.getCPtr(wigModelAnchor), wigModelAnchor);
    }
    public void getWarpedWigTransform(UITransform transform) {
        UIVenusJNI.UIVenusPipelineSettings_getWarpedWigTransform(swigCPtr, this, UITransform.getCPtr(transform), transform);
    }

    /**
     * Wrapped with ownership true, so the returned ColorVector is marked as owner, as with the
     * other query results.
     */
    public ColorVector getEyeContactColorVector() {
        return new ColorVector(UIVenusJNI.UIVenusPipelineSettings_getEyeContactColorVector(swigCPtr, this), true);
    }

    /**
     * Whether the engine must be told the new image size before rendering these settings at
     * another resolution.
     */
    public boolean needsSizeInfoUpdate() {
        return UIVenusJNI.UIVenusPipelineSettings_needsSizeInfoUpdate(swigCPtr, this);
    }

    /**
     * The eyebrow of the live camera: the model and its regions come from the eyebrow model of
     * width x height, and the original brows of both sides are given with the outer points of the
     * drawn brows.
     */
    public void configEyebrow(int width, int height, ColorValue color, UIFaceModelCacheVector modelCache, UIModelRegion browRect, UIModelRegion basicBrowRect, UIModelRegion basicEyeRect, UIModelRegion upper, UIModelRegion lower, UIEyebrowMode mode, int browStyleId, UIOriginalBrow leftOriginalBrow, UIOriginalBrow rightOriginalBrow, int xLeftOut1, int yLeftOut1, int xLeftOut2, int yLeftOut2, int xRightOut1, int yRightOut1, int xRightOut2, int yRightOut2, boolean canAddShadow, boolean alreadyDrawnOnOutputTexture, boolean stampChanged) {
        UIVenusJNI.UIVenusPipelineSettings_configEyebrow__SWIG_1(swigCPtr, this, width, height, ColorValue.getPointer(color), color, UIFaceModelCacheVector.getCPtr(modelCache), modelCache, UIModelRegion.getCPtr(browRect), browRect, UIModelRegion.getCPtr(basicBrowRect), basicBrowRect, UIModelRegion.getCPtr(basicEyeRect), basicEyeRect, UIModelRegion.getCPtr(upper), upper, UIModelRegion.getCPtr(lower), lower, mode.swigValue(), browStyleId, UIOriginalBrow.getCPtr(leftOriginalBrow), leftOriginalBrow, UIOriginalBrow.getCPtr(rightOriginalBrow), rightOriginalBrow, xLeftOut1, yLeftOut1, xLeftOut2, yLeftOut2, xRightOut1, yRightOut1, xRightOut2, yRightOut2, canAddShadow, alreadyDrawnOnOutputTexture, stampChanged);
    }
}
