/*
 * Wraps a native record of one face's feature groups: alignment data for the eyes and brows, eye,
 * brow and face shapes, line segments, mouth, nose, eyes, forehead, point features and iris. Each
 * group is reached through a UIVenusJNI getter or setter keyed by this wrapper's handle. Setters
 * hand native code the handle of the given wrapper, and getters return new wrappers that do not
 * own what they point at. The public constructors own their native record, which delete or
 * finalization frees once; the protected one takes ownership as its caller says.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * All feature points of one face as the native engine stores them.
 */
public class FaceAlignmentData {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    /**
     * Takes cPtr as given; with cMemoryOwn false, delete only clears the handle and leaves the
     * freeing to whoever made the record.
     */
    protected FaceAlignmentData(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    public FaceAlignmentData() {
        this(UIVenusJNI.new_FaceAlignmentData(), true);
    }

    /**
     * An independent copy: the new wrapper owns a native copy of all points of other.
     */
    public FaceAlignmentData(FaceAlignmentData other) {
        // getCPtr(other) turns a null other into handle 0 before the native copy call.
        this(UIVenusJNI.new_FaceAlignmentData__SWIG_1(getCPtr(other), other), true);
    }

    /**
     * Returns the raw handle, or 0 for null; the copy constructor and isSameAs use it to pass a
     * wrapper that may be null down to native code.
     */
    public static long getCPtr(FaceAlignmentData obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Frees only an owned record. The owner flag is cleared before the native free and the handle
     * zeroed after, so a second call, or finalize after an explicit delete, does nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                UIVenusJNI.delete_FaceAlignmentData(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * A wrapper dropped without delete still frees its owned record when the collector finalizes
     * it, at a time the collector picks.
     */
    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Passes value's handle together with value itself; a null value goes down as handle 0.
     */
    public void setLeftAlignmentData(AlignmentData value) {
        UIVenusJNI.FaceAlignmentData_leftAlignmentData_set(swigCPtr, this, AlignmentData.getCPtr(value), value);
    }

    /**
     * Builds a new wrapper with cMemoryOwn false on every call, so its delete only clears its own
     * handle and never frees the data; a 0 handle from native gives null.
     */
    public AlignmentData getLeftAlignmentData() {
        long cPtr = UIVenusJNI.FaceAlignmentData_leftAlignmentData_get(swigCPtr, this);
        return (cPtr == 0) ? null : new AlignmentData(cPtr, false);
    }

    public void setRightAlignmentData(AlignmentData value) {
        UIVenusJNI.FaceAlignmentData_rightAlignmentData_set(swigCPtr, this, AlignmentData.getCPtr(value), value);
    }

    public AlignmentData getRightAlignmentData() {
        long cPtr = UIVenusJNI.FaceAlignmentData_rightAlignmentData_get(swigCPtr, this);
        return (cPtr == 0) ? null : new AlignmentData(cPtr, false);
    }

    /**
     * Eyebrow alignment data is kept apart from leftAlignmentData and rightAlignmentData, each in
     * its own native field.
     */
    public void setLeftEyebrow(AlignmentData value) {
        UIVenusJNI.FaceAlignmentData_leftEyebrow_set(swigCPtr, this, AlignmentData.getCPtr(value), value);
    }

    public AlignmentData getLeftEyebrow() {
        long cPtr = UIVenusJNI.FaceAlignmentData_leftEyebrow_get(swigCPtr, this);
        return (cPtr == 0) ? null : new AlignmentData(cPtr, false);
    }

    public void setRightEyebrow(AlignmentData value) {
        UIVenusJNI.FaceAlignmentData_rightEyebrow_set(swigCPtr, this, AlignmentData.getCPtr(value), value);
    }

    public AlignmentData getRightEyebrow() {
        long cPtr = UIVenusJNI.FaceAlignmentData_rightEyebrow_get(swigCPtr, this);
        return (cPtr == 0) ? null : new AlignmentData(cPtr, false);
    }

    public void setLeftEyeShape(EyeShape value) {
        UIVenusJNI.FaceAlignmentData_leftEyeShape_set(swigCPtr, this, EyeShape.getCPtr(value), value);
    }

    public EyeShape getLeftEyeShape() {
        long cPtr = UIVenusJNI.FaceAlignmentData_leftEyeShape_get(swigCPtr, this);
        return (cPtr == 0) ? null : new EyeShape(cPtr, false);
    }

    public void setRightEyeShape(EyeShape value) {
        UIVenusJNI.FaceAlignmentData_rightEyeShape_set(swigCPtr, this, EyeShape.getCPtr(value), value);
    }

    public EyeShape getRightEyeShape() {
        long cPtr = UIVenusJNI.FaceAlignmentData_rightEyeShape_get(swigCPtr, this);
        return (cPtr == 0) ? null : new EyeShape(cPtr, false);
    }

    public void setLeftLineSegment(LineSegment value) {
        UIVenusJNI.FaceAlignmentData_leftLineSegment_set(swigCPtr, this, LineSegment.getCPtr(value), value);
    }

    public LineSegment getLeftLineSegment() {
        long cPtr = UIVenusJNI.FaceAlignmentData_leftLineSegment_get(swigCPtr, this);
        return (cPtr == 0) ? null : new LineSegment(cPtr, false);
    }

    public void setRightLineSegment(LineSegment value) {
        UIVenusJNI.FaceAlignmentData_rightLineSegment_set(swigCPtr, this, LineSegment.getCPtr(value), value);
    }

    public LineSegment getRightLineSegment() {
        long cPtr = UIVenusJNI.FaceAlignmentData_rightLineSegment_get(swigCPtr, this);
        return (cPtr == 0) ? null : new LineSegment(cPtr, false);
    }

    /**
     * FaceShape wrappers are turned into handles by FaceShape.getPointer, not by getCPtr.
     */
    public void setLeftFaceShape(FaceShape value) {
        UIVenusJNI.FaceAlignmentData_leftFaceShape_set(swigCPtr, this, FaceShape.getPointer(value), value);
    }

    public FaceShape getLeftFaceShape() {
        long cPtr = UIVenusJNI.FaceAlignmentData_leftFaceShape_get(swigCPtr, this);
        return (cPtr == 0) ? null : new FaceShape(cPtr, false);
    }

    public void setRightFaceShape(FaceShape value) {
        UIVenusJNI.FaceAlignmentData_rightFaceShape_set(swigCPtr, this, FaceShape.getPointer(value), value);
    }

    public FaceShape getRightFaceShape() {
        long cPtr = UIVenusJNI.FaceAlignmentData_rightFaceShape_get(swigCPtr, this);
        return (cPtr == 0) ? null : new FaceShape(cPtr, false);
    }

    /**
     * Besides leftFaceShape and rightFaceShape, the record holds a second pair of FaceShape
     * fields, leftShape and rightShape, each with its own native accessors.
     */
    public void setLeftShape(FaceShape value) {
        UIVenusJNI.FaceAlignmentData_leftShape_set(swigCPtr, this, FaceShape.getPointer(value), value);
    }

    public FaceShape getLeftShape() {
        long cPtr = UIVenusJNI.FaceAlignmentData_leftShape_get(swigCPtr, this);
        return (cPtr == 0) ? null : new FaceShape(cPtr, false);
    }

    public void setRightShape(FaceShape value) {
        UIVenusJNI.FaceAlignmentData_rightShape_set(swigCPtr, this, FaceShape.getPointer(value), value);
    }

    public FaceShape getRightShape() {
        long cPtr = UIVenusJNI.FaceAlignmentData_rightShape_get(swigCPtr, this);
        return (cPtr == 0) ? null : new FaceShape(cPtr, false);
    }

    /**
     * Uses BrowShape.getCPtr, so a null BrowShape reaches native code as handle 0.
     */
    public void setBrowShape(BrowShape value) {
        UIVenusJNI.FaceAlignmentData_browShape_set(swigCPtr, this, BrowShape.getCPtr(value), value);
    }

    public BrowShape getBrowShape() {
        long cPtr = UIVenusJNI.FaceAlignmentData_browShape_get(swigCPtr, this);
        return (cPtr == 0) ? null : new BrowShape(cPtr, false);
    }

    public void setFacePoint(FacePoint value) {
        UIVenusJNI.FaceAlignmentData_facePoint_set(swigCPtr, this, FacePoint.getCPtr(value), value);
    }

    public FacePoint getFacePoint() {
        long cPtr = UIVenusJNI.FaceAlignmentData_facePoint_get(swigCPtr, this);
        return (cPtr == 0) ? null : new FacePoint(cPtr, false);
    }

    public void setMouth(UIFaceMouth value) {
        UIVenusJNI.FaceAlignmentData_mouth_set(swigCPtr, this, UIFaceMouth.getCPtr(value), value);
    }

    /**
     * Like every getter here, two calls give two distinct wrappers on the same handle, so compare
     * what they hold and not the wrapper references.
     */
    public UIFaceMouth getMouth() {
        long cPtr = UIVenusJNI.FaceAlignmentData_mouth_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UIFaceMouth(cPtr, false);
    }

    public void setNose(UIFaceNose value) {
        UIVenusJNI.FaceAlignmentData_nose_set(swigCPtr, this, UIFaceNose.getCPtr(value), value);
    }

    public UIFaceNose getNose() {
        long cPtr = UIVenusJNI.FaceAlignmentData_nose_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UIFaceNose(cPtr, false);
    }

    public void setLeftEye(UIFaceEye value) {
        UIVenusJNI.FaceAlignmentData_leftEye_set(swigCPtr, this, UIFaceEye.getCPtr(value), value);
    }

    public UIFaceEye getLeftEye() {
        long cPtr = UIVenusJNI.FaceAlignmentData_leftEye_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UIFaceEye(cPtr, false);
    }

    public void setRightEye(UIFaceEye value) {
        UIVenusJNI.FaceAlignmentData_rightEye_set(swigCPtr, this, UIFaceEye.getCPtr(value), value);
    }

    public UIFaceEye getRightEye() {
        long cPtr = UIVenusJNI.FaceAlignmentData_rightEye_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UIFaceEye(cPtr, false);
    }

    public void setForehead(UIFaceForehead value) {
        UIVenusJNI.FaceAlignmentData_forehead_set(swigCPtr, this, UIFaceForehead.getCPtr(value), value);
    }

    public UIFaceForehead getForehead() {
        long cPtr = UIVenusJNI.FaceAlignmentData_forehead_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UIFaceForehead(cPtr, false);
    }

    public void setLeftPointPair(UIPointPairFeature value) {
        UIVenusJNI.FaceAlignmentData_leftPointPair_set(swigCPtr, this, UIPointPairFeature.getCPtr(value), value);
    }

    public UIPointPairFeature getLeftPointPair() {
        long cPtr = UIVenusJNI.FaceAlignmentData_leftPointPair_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UIPointPairFeature(cPtr, false);
    }

    public void setRightPointPair(UIPointPairFeature value) {
        UIVenusJNI.FaceAlignmentData_rightPointPair_set(swigCPtr, this, UIPointPairFeature.getCPtr(value), value);
    }

    public UIPointPairFeature getRightPointPair() {
        long cPtr = UIVenusJNI.FaceAlignmentData_rightPointPair_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UIPointPairFeature(cPtr, false);
    }

    public void setCenterFeature(UISinglePointFeature value) {
        UIVenusJNI.FaceAlignmentData_centerFeature_set(swigCPtr, this, UISinglePointFeature.getCPtr(value), value);
    }

    public UISinglePointFeature getCenterFeature() {
        long cPtr = UIVenusJNI.FaceAlignmentData_centerFeature_get(swigCPtr, this);
        return (cPtr == 0) ? null : new UISinglePointFeature(cPtr, false);
    }

    /**
     * Returns a non-owning IrisRadius wrapper, or null on a 0 handle.
     */
    public IrisRadius getIris() {
        long cPtr = UIVenusJNI.FaceAlignmentData_iris_get(swigCPtr, this);
        return (cPtr == 0) ? null : new IrisRadius(cPtr, false);
    }

    /**
     * The comparison runs in native code on both handles. A null other goes down as 0, and what
     * counts as the same is decided there.
     */
    public boolean isSameAs(FaceAlignmentData other) {
        return UIVenusJNI.FaceAlignmentData_isSameAs(swigCPtr, this, getCPtr(other), other);
    }
}
