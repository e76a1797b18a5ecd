/*
 * Holds one saved edit state of an image: its id, size and orientation, the detected faces and the
 * selected face's brow data, the makeup parameters, the panel, best-face data and look settings. A
 * state is made only through EditStatusBuilder, and builderFrom lets a caller start from an
 * existing state, change a few fields and build a new one. Face lists and brow data pass through
 * VenusHelper.copy both when stored by the builder or updateFaces and when read by the getters.
 * faceList and faceListForKernel are kept in pairs: both null or both set, and updateFaces sets
 * both from the same input.
 */
package com.renvivel.ycf.kernelctrl.status;

import com.torletro.youcammakeup.jniproxy.AlignmentData;
import com.torletro.youcammakeup.jniproxy.FaceBrow;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.renvivel.ycf.funcamdatabase.BeautyMode;
import com.renvivel.ycf.venus.VenusHelper;
import com.renvivel.ycf.venus.data.MakeupAdjustment;
import com.renvivel.ycf.venus.data.MakeupConfig;
import com.renvivel.ycf.venus.data.MakeupParams;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFacePanelParams;
import com.renvivel.ycf.widgetpool.panel.preset.PaletteState;
import com.pf.common.utility.Log;

import java.util.List;

/**
 * Image state of a session, created through {@link EditStatusBuilder}.
 */
public final class ImageState {

    public final long imageId;
    public final long width;
    public final long height;
    public UIImageOrientation orientation = UIImageOrientation.ImageRotate0;
    public List<VenusHelper.FaceRegion> faceList;
    /**
     * Any other value is used directly as an index into faceListForKernel by updateFaces, so it
     * must lie inside that list.
     */
    public int faceIndex = -2; // -2 and -1 mean no selected face
    private final StatusManager.Panel panel;
    private final PaletteState bestFaceStatus;
    /** The best-face effects that the panel's commit recorded with this state; null when none. */
    private final BestFacePanelParams bestFaceParams;
    private List<VenusHelper.FaceRegion> faceListForKernel;
    /**
     * Final, but changed in place by applyMakeupAdjustment; builderFrom gives the new state a
     * fresh MakeupParams rebuilt from this one's adjustment, so later adjustments to either state
     * do not reach the other.
     */
    private final MakeupParams makeupParams;
    private FaceBrow faceData;
    private FaceBrow faceDataForKernel;
    /** Whether this state holds a user edit (set through EditStatusBuilder.markModified). */
    private final boolean modified;
    /** The look (makeup) settings this state was saved with; null when none. Copied by builderFrom. */
    private MakeupConfig makeupConfig;

    public static EditStatusBuilder builder() {
        return new EditStatusBuilder();
    }

    public static EditStatusBuilder builderFrom(ImageState val) {
        return new EditStatusBuilder(val);
    }

    /**
     * Takes the builder's fields as they are; any copying already happened in the builder's
     * setters.
     */
    private ImageState(EditStatusBuilder builder) {
        imageId = builder.imageId;
        width = builder.width;
        height = builder.height;
        orientation = builder.orientation;
        faceList = builder.faceList;
        faceIndex = builder.faceIndex;
        panel = builder.panel;
        bestFaceStatus = builder.bestFaceStatus;
        bestFaceParams = builder.bestFaceParams;
        faceListForKernel = builder.faceListForKernel;
        makeupParams = builder.makeupParams;
        faceData = builder.faceData;
        faceDataForKernel = builder.faceDataForKernel;
        modified = builder.modified;
        makeupConfig = builder.makeupConfig;

        // A mismatched pair is only logged through Log.wtf; the state is still built with it.
        if ((faceList == null && faceListForKernel != null) ||
                (faceList != null && faceListForKernel == null)) {
            Log.wtf("ImageState", "Invalid face data.", new IllegalArgumentException("faceList=" + faceList + ", faceListForKernel=" + faceListForKernel));
        }
    }

    public StatusManager.Panel getPanel() {
        return panel;
    }

    /**
     * Package-private: only the status package reads the palette state.
     */
    PaletteState getPaletteState() {
        return bestFaceStatus;
    }

    public BestFacePanelParams getBestFaceParams() {
        return bestFaceParams;
    }

    public MakeupConfig getMakeupConfig() {
        return makeupConfig;
    }

    /**
     * Can be changed after build; builderFrom carries the current value into the next state.
     */
    public void setMakeupConfig(final MakeupConfig config) {
        makeupConfig = config;
    }

    @Override
    public String toString() {
        // Lists only the identity, size, orientation and panel fields; faces, makeup and brow data
        // are left out.
        return "imageID: " + imageId + ", width: " + width + ", height: " + height + ", orientation: " + orientation + ", panel: " + panel + ", bestFaceStatus: " + bestFaceStatus;
    }


    public List<VenusHelper.FaceRegion> getFaceList() {
        return VenusHelper.copy(faceList);
    }

    /**
     * Sets the index first, then stores both face lists from the same input. For -2 or -1 it
     * returns before the brow step, leaving faceData and faceDataForKernel as they were. Otherwise
     * it reads the selected region of the kernel list; for example, with idx 0 and a region whose
     * browData is set, faceData comes from getFaceBrow and faceDataForKernel from
     * getFaceBrowForKernel. When the region or its browData is null, both are set from null.
     */
    void updateFaces(final List<VenusHelper.FaceRegion> val, final int idx) {
        faceIndex = idx;
        this.faceList = VenusHelper.copy(val);
        this.faceListForKernel = VenusHelper.copy(val);
        if (faceIndex == -2 || faceIndex == -1)
            return;

        FaceBrow beauty = null;
        FaceBrow re = null;
        if (faceListForKernel.get(faceIndex) != null && faceListForKernel.get(faceIndex).browData != null)
            beauty = faceListForKernel.get(faceIndex).browData.getFaceBrow();
        if (faceListForKernel.get(faceIndex) != null && faceListForKernel.get(faceIndex).browData != null)
            re = faceListForKernel.get(faceIndex).browData.getFaceBrowForKernel();
        setFaceData(beauty);
        setFaceDataForKernel(re);
    }

    public List<VenusHelper.FaceRegion> getFaceListForKernel() {
        return VenusHelper.copy(faceListForKernel);
    }

    /**
     * Changes this state's own parameters in place, with no new state made.
     */
    public void applyMakeupAdjustment(final MakeupAdjustment val) {
        makeupParams.applyAdjustment(val);
    }

    private void setFaceData(FaceBrow faceBrowReducer) {
        faceData = VenusHelper.copy(faceBrowReducer);
    }

    private void setFaceDataForKernel(FaceBrow faceBrowReducerForKernel) {
        faceDataForKernel = VenusHelper.copy(faceBrowReducerForKernel);
    }

    public FaceBrow getFaceData() {
        return VenusHelper.copy(faceData);
    }

    /** The selected face's left eyebrow as the face data holds it (before the kernel's changes). */
    public AlignmentData getLeftOriginalEyebrow() {
        return faceData != null ? faceData.getLeftBrow() : null;
    }

    /**
     * Same as the left brow: null when no face data is held.
     */
    public AlignmentData getRightOriginalEyebrow() {
        return faceData != null ? faceData.getRightBrow() : null;
    }

    public FaceBrow getFaceDataForKernel() {
        return VenusHelper.copy(faceDataForKernel);
    }

    /**
     * Starts with faceIndex -2 (no face), empty FaceBrow objects and MakeupParams of
     * BeautyMode.UNDEFINED, so a state built without face or makeup setters still has non-null
     * brow and makeup objects.
     */
    public static final class EditStatusBuilder {
        private long imageId;
        private long width;
        private long height;
        private UIImageOrientation orientation = UIImageOrientation.ImageRotate0;
        private List<VenusHelper.FaceRegion> faceList;
        private int faceIndex = -2;
        private StatusManager.Panel panel;
        private PaletteState bestFaceStatus;
        private BestFacePanelParams bestFaceParams;
        private List<VenusHelper.FaceRegion> faceListForKernel;
        private MakeupParams makeupParams = new MakeupParams(BeautyMode.UNDEFINED);
        private FaceBrow faceData = new FaceBrow();
        private FaceBrow faceDataForKernel = new FaceBrow();
        private boolean modified;
        private MakeupConfig makeupConfig;

        public EditStatusBuilder() {
            Log.v("ImageState", "EditStatusBuilder()");
        }

        /**
         * Goes through the setters, so the face lists and brow data pass through VenusHelper.copy
         * and the makeup parameters are rebuilt. makeupConfig, the modified flag, the panel and
         * the palette state are taken by reference.
         */
        public EditStatusBuilder(final ImageState val) {
            Log.v("ImageState", "EditStatusBuilder(ImageState)");
            setImageId(val.imageId);
            setWidth(val.width);
            setHeight(val.height);
            setOrientation(val.orientation);
            setFaces(val.faceList);
            setFaceIndex(val.faceIndex);
            setPanel(val.panel);
            setPaletteState(val.bestFaceStatus);
            setBestFaceParams(val.bestFaceParams);
            setFacesForKernel(val.faceListForKernel);
            setMakeupParams(val.makeupParams);
            setFaceData(val.faceData);
            setFaceDataForKernel(val.faceDataForKernel);
            makeupConfig = val.makeupConfig;
            modified = val.modified;
        }


        /**
         * Clears only face and makeup data: id, size, orientation, panel, best-face data, look
         * settings and the modified flag stay as set. Makeup parameters become a fresh UNDEFINED
         * object, not null.
         */
        public EditStatusBuilder reset() {
            setFaces((List<VenusHelper.FaceRegion>) null);
            setFaceIndex(-2);
            setFacesForKernel((List<VenusHelper.FaceRegion>) null);
            setMakeupParams((MakeupParams) null);
            setFaceData((FaceBrow) null);
            setFaceDataForKernel((FaceBrow) null);
            return this;
        }

        public EditStatusBuilder setImageId(final long val) {
            imageId = val;
            return this;
        }

        public EditStatusBuilder setWidth(final long val) {
            width = val;
            return this;
        }

        public EditStatusBuilder setHeight(final long val) {
            height = val;
            return this;
        }

        public EditStatusBuilder setOrientation(final UIImageOrientation val) {
            orientation = val;
            return this;
        }

        public EditStatusBuilder setFaces(final List<VenusHelper.FaceRegion> val) {
            faceList = VenusHelper.copy(val);
            Log.v("ImageState", "val=" + val + ", faceList=" + faceList);
            return this;
        }

        public EditStatusBuilder setFaceIndex(final int idx) {
            faceIndex = idx;
            return this;
        }

        public EditStatusBuilder setPanel(final StatusManager.Panel var) {
            panel = var;
            return this;
        }

        public EditStatusBuilder setPaletteState(final PaletteState var) {
            bestFaceStatus = var;
            return this;
        }

        public EditStatusBuilder setBestFaceParams(final BestFacePanelParams var) {
            bestFaceParams = var;
            return this;
        }

        EditStatusBuilder setFacesForKernel(final List<VenusHelper.FaceRegion> val) {
            faceListForKernel = VenusHelper.copy(val);
            Log.v("ImageState", "val=" + val + ", faceListForKernel=" + faceListForKernel);
            return this;
        }

        /**
         * Always builds a new MakeupParams object; for null it stays without an adjustment,
         * otherwise it gets the adjustment of the given parameters.
         */
        EditStatusBuilder setMakeupParams(final MakeupParams val) {
            makeupParams = new MakeupParams(BeautyMode.UNDEFINED);
            if (val != null)
                makeupParams.applyAdjustment(val.getAdjustment());
            return this;
        }

        EditStatusBuilder setFaceData(FaceBrow faceBrowReducer) {
            faceData = VenusHelper.copy(faceBrowReducer);
            return this;
        }

        EditStatusBuilder setFaceDataForKernel(FaceBrow faceBrowReducerForKernel) {
            faceDataForKernel = VenusHelper.copy(faceBrowReducerForKernel);
            return this;
        }

        /** The state to build holds a user edit. */
        public EditStatusBuilder markModified() {
            modified = true;
            return this;
        }

        /**
         * Each call hands the builder's current field values to a new ImageState; the builder can
         * go on being used afterwards.
         */
        public ImageState build() {
            return new ImageState(this);
        }
    }
}
