/*
 * Keeps, per looks id, the eyebrow mode and the points A and B to use when that looks is applied
 * to the current face, all in one process-wide enum instance. loadLooksFeatures rebuilds the table
 * from the data store's looks ids and an ImageState. fillFromDefaultLooks later fills an entry's
 * missing points from the default-original entry, and takes them from the face list when that
 * entry lacks them too. Getters read the table, and clearLooksFeatures empties it.
 */
package com.renvivel.ycf.venus;

import android.text.TextUtils;

import com.torletro.youcammakeup.jniproxy.AlignmentData;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.renvivel.ycf.funcamdatabase.BeautyMode;
import com.renvivel.ycf.funcamdatabase.FuncamDataStore;
import com.renvivel.ycf.funcamdatabase.UIDataType;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.venus.data.MakeupConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum EyebrowHelper {
    INSTANCE;

    /**
     * Key of the original-eyebrow entry. It is always first in the load list, and
     * fillFromDefaultLooks uses its points as the source for other entries.
     */
    private static final String DEFAULT_EYEBROW_LOOKS_ID = "default_original_looks";
    private final Map<String, EyebrowFeature> mEyebrowFeatureMap = new HashMap<>();
    // for looks
    private final Map<String, EyebrowLooksFeature> mLooksEyebrowFeatureMap = new HashMap<>();

    /**
     * Points count as missing only when the field is null. A fresh instance starts with new
     * AlignmentData, so it becomes missing only if a setter stores a null result of
     * copyAlignmentData.
     */
    private static class EyebrowLooksFeature extends EyebrowFeature {
        EyebrowLooksFeature() {
        }

        public boolean isPointsAMissing() {
            return this.pointsA == null;
        }

        public boolean isPointsBMissing() {
            return this.pointsB == null;
        }

        public void setLooksId(String looksId) {

        }
    }

    /**
     * Mode starts as art-design and both point sets as new AlignmentData. Every point getter and
     * setter passes through VenusHelper.copyAlignmentData.
     */
    private static class EyebrowFeature {
        UIEyebrowMode mode = UIEyebrowMode.EYEBROW_ART_DESIGN_MODE;
        AlignmentData pointsA = new AlignmentData();
        AlignmentData pointsB = new AlignmentData();

        EyebrowFeature() {
        }

        public AlignmentData getPointsA() {
            return VenusHelper.copyAlignmentData(pointsA);
        }

        public UIEyebrowMode getMode() {
            return mode;
        }

        public AlignmentData getPointsB() {
            return VenusHelper.copyAlignmentData(pointsB);
        }

        public void setPointsA(AlignmentData alignmentData) {
            pointsA = VenusHelper.copyAlignmentData(alignmentData);
        }

        public void setMode(UIEyebrowMode uiEyebrowMode) {
            mode = uiEyebrowMode;
        }

        public void setPointsB(AlignmentData alignmentData) {
            pointsB = VenusHelper.copyAlignmentData(alignmentData);
        }
    }

    public void clearLooksFeatures() {
        mLooksEyebrowFeatureMap.clear();
    }

    /**
     * An empty or null looksId, or one with no entry, yields the data store's default mode, so
     * before any load every id gets the default.
     */
    public UIEyebrowMode getEyebrowMode(String looksId) {
        UIEyebrowMode modeDesign = FuncamDataStore.DEFAULT_EYEBROW_MODE.getUiMode();
        if (TextUtils.isEmpty(looksId)) {
            return modeDesign;
        }
        return mLooksEyebrowFeatureMap.get(looksId) != null ? (mLooksEyebrowFeatureMap.get(looksId).getMode()) : modeDesign;
    }

    /**
     * Null for an empty id or for one with no entry; otherwise the stored points A, which
     * loadLooksFeatures takes from the left brow.
     */
    public AlignmentData getLooksPointsA(String looksId) {
        if (TextUtils.isEmpty(looksId)) {
            return null;
        }

        return mLooksEyebrowFeatureMap.get(looksId) != null ? (VenusHelper.copyAlignmentData(mLooksEyebrowFeatureMap.get(looksId).getPointsA())) : null;
    }

    public AlignmentData getLooksPointsB(String looksId) {
        if (TextUtils.isEmpty(looksId)) {
            return null;
        }

        return mLooksEyebrowFeatureMap.get(looksId) != null ? (VenusHelper.copyAlignmentData(mLooksEyebrowFeatureMap.get(looksId).getPointsB())) : null;
    }

    /**
     * Only checks for an entry. The load also stores an entry under a null id when the list holds
     * one, so null can match.
     */
    public boolean hasLooksFeature(String looksId) {
        return (mLooksEyebrowFeatureMap.get(looksId) != null);
    }

    /**
     * The table is cleared first, so any early return leaves it empty and isLoaded false. That
     * happens on a null imageState, no face list, faceIndex -1 or null points. isSkipMode only
     * keeps the previously applied looks from getting the original points.
     */
    public void loadLooksFeatures(final ImageState imageState, boolean isSkipMode) {
        mLooksEyebrowFeatureMap.clear();

        // Order is the default original id, then default looks supporting ALL or EDIT, then
        // downloaded, then custom. A duplicate id is overwritten by its later entry.
        List<String> looksIds = new ArrayList<>();
        looksIds.add(DEFAULT_EYEBROW_LOOKS_ID);
        looksIds.addAll(FuncamDataStore.getSupportedLooksIds(UIDataType.SourceType.DEFAULT,
                new UIDataType.SupportMode[]{UIDataType.SupportMode.ALL, UIDataType.SupportMode.EDIT}));
        looksIds.addAll(FuncamDataStore.getLooksIds(UIDataType.SourceType.DOWNLOAD));
        looksIds.addAll(FuncamDataStore.getLooksIds(UIDataType.SourceType.CUSTOM));

        MakeupConfig makeupConfig = StatusManager.getInstance().getVenusData();
        // Pattern id of the strength SKU in the current makeup data, or an empty string when any
        // link of that chain is null.
        String previousLooks = makeupConfig != null &&
                (makeupConfig.getStrengthSku() != null) &&
                (makeupConfig.getStrengthSku().getPatternId() != null) ?
                (makeupConfig.getStrengthSku().getPatternId()) : "";

        // Maps a looks id to its eyebrow pattern id; a looks id with no pair gets an empty pattern
        // id below.
        final Map<String, String> eyebrowPatternMap = UIDataType.getInstance().buildPairMap(BeautyMode.EYE_BROW, true);

        if (imageState != null) {
            List<VenusHelper.FaceRegion> tasks = imageState.getFaceList();
            if (tasks == null) {
                return;
            }

            int index = imageState.faceIndex;
            if (index == -1) {
                return;
            }

            // The original points come from the brow data of the face at faceIndex in the face
            // list; the current ones come from the image's face data.
            AlignmentData originalPointsA = VenusHelper.copyAlignmentData(tasks.get(index).browData.getFaceBrow().getLeftBrow());
            AlignmentData originalPointsB = VenusHelper.copyAlignmentData(tasks.get(index).browData.getFaceBrow().getRightBrow());
            AlignmentData pointsA = VenusHelper.copyAlignmentData(imageState.getFaceData() != null ? imageState.getFaceData().getLeftBrow() : null);
            AlignmentData pointsB = VenusHelper.copyAlignmentData(imageState.getFaceData() != null ? imageState.getFaceData().getRightBrow() : null);

            if ((pointsA == null) || (pointsB == null)) {
                return;
            }

            // Worked case: looks L maps to pattern P, P equals previousLooks and isSkipMode is
            // false, so L gets original mode with the face list's brows. L with no pair gets
            // original mode with the face data's brows. Any other L gets the pattern's eyebrow
            // mode, or the default mode when getPattern returns null, with the face data's brows.
            for (int i = 0; i < looksIds.size(); i++) {
                EyebrowLooksFeature eyebrowLooksFeature = new EyebrowLooksFeature();

                // A null id skips this setup, so its entry keeps art-design mode and fresh points.
                if (looksIds.get(i) != null) {
                    String pattern = looksIds.get(i);
                    String patternId = "";
                    if (eyebrowPatternMap.containsKey(pattern)) {
                        patternId = eyebrowPatternMap.get(pattern);
                    }

                    eyebrowLooksFeature.setLooksId(patternId);
                    UIDataType.Pattern2 tempPattern = UIDataType.getInstance().getPattern(patternId);
                    if (!TextUtils.isEmpty(patternId) && previousLooks.equals(patternId) && !isSkipMode) {
                        eyebrowLooksFeature.setMode(UIEyebrowMode.EYEBROW_ORIGINAL_MODE);
                        eyebrowLooksFeature.setPointsA(originalPointsA);
                        eyebrowLooksFeature.setPointsB(originalPointsB);
                    } else if (TextUtils.isEmpty(patternId)) {
                        eyebrowLooksFeature.setMode(UIEyebrowMode.EYEBROW_ORIGINAL_MODE);
                        eyebrowLooksFeature.setPointsA(pointsA);
                        eyebrowLooksFeature.setPointsB(pointsB);
                    } else {
                        eyebrowLooksFeature.setMode((tempPattern != null ? tempPattern.getEyebrowMode() : FuncamDataStore.DEFAULT_EYEBROW_MODE).getUiMode());
                        eyebrowLooksFeature.setPointsA(pointsA);
                        eyebrowLooksFeature.setPointsB(pointsB);
                    }
                }
                mLooksEyebrowFeatureMap.put(looksIds.get(i), eyebrowLooksFeature);
            }
        }
    }

    /**
     * False after clearLooksFeatures or after a load that returned early.
     */
    public boolean isLoaded() {
        return !mLooksEyebrowFeatureMap.isEmpty();
    }

    /**
     * Does nothing unless both this entry and the default entry exist and this entry lacks points
     * A or B.
     */
    public void fillFromDefaultLooks(String looksId) {
        if (mLooksEyebrowFeatureMap.get(looksId) == null ||
                mLooksEyebrowFeatureMap.get(DEFAULT_EYEBROW_LOOKS_ID) == null) {
            return;
        }
        if ((!mLooksEyebrowFeatureMap.get(looksId).isPointsAMissing()) &&
                (!mLooksEyebrowFeatureMap.get(looksId).isPointsBMissing())) {
            return;
        }

        // no default original points A and B
        if (mLooksEyebrowFeatureMap.get(DEFAULT_EYEBROW_LOOKS_ID).isPointsAMissing() ||
                mLooksEyebrowFeatureMap.get(DEFAULT_EYEBROW_LOOKS_ID).isPointsBMissing()) {
            // The default entry lacks points, so they come from the current image's face list. A
            // null image state leaves them missing, and a null list or index -1 returns without
            // touching either entry.
            long currentImageId = StatusManager.getInstance().getCurrentImageId();
            ImageState imageState = StatusManager.getInstance().getImageState(currentImageId);
            if (imageState != null) {
                List<VenusHelper.FaceRegion> tasks = imageState.getFaceList();
                if (tasks == null) {
                    return;
                }

                int index = imageState.faceIndex;
                if (index == -1) {
                    return;
                }

                AlignmentData originalPointsA = VenusHelper.copyAlignmentData(tasks.get(index).browData.getFaceBrow().getLeftBrow());
                AlignmentData originalPointsB = VenusHelper.copyAlignmentData(tasks.get(index).browData.getFaceBrow().getRightBrow());

                // Assign original points A and B to Default Original eyebrow looks.
                if (mLooksEyebrowFeatureMap.get(DEFAULT_EYEBROW_LOOKS_ID).isPointsAMissing()) {
                    mLooksEyebrowFeatureMap.get(DEFAULT_EYEBROW_LOOKS_ID).setPointsA(originalPointsA);
                }
                if (mLooksEyebrowFeatureMap.get(DEFAULT_EYEBROW_LOOKS_ID).isPointsBMissing()) {
                    mLooksEyebrowFeatureMap.get(DEFAULT_EYEBROW_LOOKS_ID).setPointsB(originalPointsB);
                }
            }
        }

        // Assign original points A and B to looks without points A and B.
        if (mLooksEyebrowFeatureMap.get(looksId).isPointsAMissing()) {
            // Only the missing side is filled; a side already present keeps its own points.
            AlignmentData pointsA = VenusHelper.copyAlignmentData(mLooksEyebrowFeatureMap.get(DEFAULT_EYEBROW_LOOKS_ID).getPointsA());
            mLooksEyebrowFeatureMap.get(looksId).setPointsA(pointsA);
        }
        if (mLooksEyebrowFeatureMap.get(looksId).isPointsBMissing()) {
            AlignmentData pointsB = VenusHelper.copyAlignmentData(mLooksEyebrowFeatureMap.get(DEFAULT_EYEBROW_LOOKS_ID).getPointsB());
            mLooksEyebrowFeatureMap.get(looksId).setPointsB(pointsB);
        }
    }
}
