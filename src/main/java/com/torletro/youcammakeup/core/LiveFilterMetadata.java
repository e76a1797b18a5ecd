/*
 * Holds per-face buffers for every live makeup effect, three slots each, and moves them between
 * the native LiveVenus and a CLMakeupLiveFilter. isRenderable hands all buffers and the dirty
 * flags to the venus to be filled. applyDirty then pushes the buffers to the filter with those
 * flags, while applyDefault pushes them with a static flag array that starts all false.
 * getDirtyIndices and getStickerDataList read the buffers that the last fill left.
 */
package com.torletro.youcammakeup.core;

import com.torletro.clgpuimage.CLMakeupLive3DEyebrowFilter;
import com.torletro.clgpuimage.CLMakeupLive3DEyebrowWarpFilter;
import com.torletro.clgpuimage.CLMakeupLive3DFilter;
import com.torletro.clgpuimage.CLMakeupLiveBlush3DFilter;
import com.torletro.clgpuimage.CLMakeupLiveEyeContactFilter;
import com.torletro.clgpuimage.CLMakeupLiveEyeFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceArtFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceContourFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceDistortionFilter;
import com.torletro.clgpuimage.CLMakeupLiveFaceReshapeFilter;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLiveFoundationFilter;
import com.torletro.clgpuimage.CLMakeupLiveHairDyeFilter;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;
import com.torletro.clgpuimage.CLMakeupLiveObject3DWarpFilter;
import com.torletro.clgpuimage.CLMakeupLiveSmoothFilter;
import com.torletro.clgpuimage.CLStickerLiveFilter;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class LiveFilterMetadata {

    private final LiveVenus venus;
    /**
     * One flag per face slot, written through isRenderable and read by getDirtyIndices and
     * applyDirty.
     */
    private final boolean[] dirtyFlags;
    private final CLMakeupLiveFilter filter;
    private final CLMakeupLiveEyeContactFilter.LiveEyeContactMetadata[] eyeContactMetadata;
    private final CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[][] eyeMakeupMetadata;/* first index: face */
    private final CLMakeupLiveLipStickFilter.LipstickData[] lipstickData;
    private final CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata[] blush3DMetadata;
    private final CLMakeupLiveSmoothFilter.LiveSmoothMetadata[] smoothMetadata;
    private final CLStickerLiveFilter.StickerData[] stickerData;
    private final CLMakeupLiveHairDyeFilter.HairDyeData[] hairDyeData;
    private final CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata[] eyebrow3DMetadata;
    private final CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata[] eyebrowWarp3DMetadata;
    private final CLMakeupLive3DFilter.LiveObject3DMetadata[] object3DMetadata;
    private final CLMakeupLiveFaceArtFilter.LiveFaceArtMetadata[] faceArtMetadata;
    private final CLMakeupLiveFilter.LiveFrameInformation[] frameInformation;
    private final CLMakeupLiveFoundationFilter.LiveFoundationData[] foundationData;
    private final CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata[] faceContourMetadata;
    private final CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata[] faceReshapeMetadata;
    private final CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata[] faceDistortionMetadata;
    private final CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata[] object3DWarpMetadata;
    private final CLMakeupLiveFilter.LiveDynamicRangeMetadata[] dynamicRangeMetadata;
    /**
     * Shared by all instances and never written in this class, so it keeps its initial all-false
     * values.
     */
    private static final boolean[] defaultFlags = new boolean[3];

    public LiveFilterMetadata(LiveVenus venus, CLMakeupLiveFilter filter) {
        this.venus = venus;
        this.filter = filter;
        // Every array is sized 3, one slot per face; this must match the loop bound in
        // initMetadata and the literal 3 passed to setLiveMetadata.
        this.dirtyFlags = new boolean[3];
        this.eyeContactMetadata = new CLMakeupLiveEyeContactFilter.LiveEyeContactMetadata[3];
        this.eyeMakeupMetadata = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[3][];
        this.lipstickData = new CLMakeupLiveLipStickFilter.LipstickData[3];
        this.blush3DMetadata = new CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata[3];
        this.smoothMetadata = new CLMakeupLiveSmoothFilter.LiveSmoothMetadata[3];
        this.frameInformation = new CLMakeupLiveFilter.LiveFrameInformation[3];
        this.foundationData = new CLMakeupLiveFoundationFilter.LiveFoundationData[3];
        this.faceReshapeMetadata = new CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata[3];
        this.faceDistortionMetadata = new CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata[3];
        this.object3DWarpMetadata = new CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata[3];
        this.object3DMetadata = new CLMakeupLive3DFilter.LiveObject3DMetadata[3];
        this.faceArtMetadata = new CLMakeupLiveFaceArtFilter.LiveFaceArtMetadata[3];
        this.dynamicRangeMetadata = new CLMakeupLiveFilter.LiveDynamicRangeMetadata[3];
        this.stickerData = new CLStickerLiveFilter.StickerData[3];
        this.hairDyeData = new CLMakeupLiveHairDyeFilter.HairDyeData[3];
        this.eyebrow3DMetadata = new CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata[3];
        this.eyebrowWarp3DMetadata = new CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata[3];
        this.faceContourMetadata = new CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata[3];

        // Fills every slot before the object is used, so neither the venus nor the filter is
        // handed null entries.
        initMetadata();
    }

    /**
     * Creates a fresh object for each face slot of each effect array.
     */
    private void initMetadata() {
        for (int index = 0; index < 3; ++index) {
            eyeContactMetadata[index] = new CLMakeupLiveEyeContactFilter.LiveEyeContactMetadata();
            {
                // Each face gets a pair of eye makeup entries, at inner indices 0 and 1.
                eyeMakeupMetadata[index] = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[2];
                eyeMakeupMetadata[index][0] = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata();
                eyeMakeupMetadata[index][1] = new CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata();
            }
            lipstickData[index] = new CLMakeupLiveLipStickFilter.LipstickData();
            blush3DMetadata[index] = new CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata();
            smoothMetadata[index] = new CLMakeupLiveSmoothFilter.LiveSmoothMetadata();
            frameInformation[index] = new CLMakeupLiveFilter.LiveFrameInformation();
            foundationData[index] = new CLMakeupLiveFoundationFilter.LiveFoundationData();
            faceReshapeMetadata[index] = new CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata();
            faceDistortionMetadata[index] = new CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata();
            object3DWarpMetadata[index] = new CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata();
            object3DMetadata[index] = new CLMakeupLive3DFilter.LiveObject3DMetadata();
            faceArtMetadata[index] = new CLMakeupLiveFaceArtFilter.LiveFaceArtMetadata();
            dynamicRangeMetadata[index] = new CLMakeupLiveFilter.LiveDynamicRangeMetadata();
            stickerData[index] = new CLStickerLiveFilter.StickerData();
            hairDyeData[index] = new CLMakeupLiveHairDyeFilter.HairDyeData();
            eyebrow3DMetadata[index] = new CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata();
            eyebrowWarp3DMetadata[index] = new CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata();
            faceContourMetadata[index] = new CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata();
        }
    }

    /**
     * Sends all effect buffers plus the chosen flag array to the filter, with 3 as the face count.
     */
    private void applyToFilter(final boolean[] dirties) {
        filter.setLiveMetadata(eyeContactMetadata, eyeMakeupMetadata, lipstickData,
                blush3DMetadata, smoothMetadata,
                eyebrow3DMetadata, eyebrowWarp3DMetadata, frameInformation, foundationData, faceReshapeMetadata,
                faceDistortionMetadata, object3DWarpMetadata, object3DMetadata,
                faceArtMetadata, dynamicRangeMetadata, stickerData, hairDyeData, faceContourMetadata, dirties, 3);
    }

    /**
     * Flags {true, false, true} yield [0, 2]; before any isRenderable call, every flag is false
     * and the list is empty.
     */
    public List<Integer> getDirtyIndices() {
        final List<Integer> result = new ArrayList<>();

        for (int i = 0; i < dirtyFlags.length; ++i) {
            if (dirtyFlags[i]) {
                result.add(i);
            }
        }
        return result;
    }

    public List<CLStickerLiveFilter.StickerData> getStickerDataList() {
        // Copies the three slot references into an immutable list; the StickerData objects
        // themselves are shared with this instance and are not duplicated.
        return ImmutableList.copyOf(stickerData);
    }

    /**
     * Returns the venus result directly; the flags it leaves in dirtyFlags are what
     * getDirtyIndices and applyDirty then use.
     */
    public boolean isRenderable() {
        return venus.getMakeupMetadataForMultiFace(eyeContactMetadata, eyeMakeupMetadata, lipstickData, blush3DMetadata, smoothMetadata, frameInformation, foundationData, faceReshapeMetadata, faceDistortionMetadata, object3DWarpMetadata, object3DMetadata, faceArtMetadata, dynamicRangeMetadata, stickerData, hairDyeData, eyebrow3DMetadata, eyebrowWarp3DMetadata, faceContourMetadata, dirtyFlags);
    }

    /**
     * Uses the flags from the most recent isRenderable call; before any such call, they are all
     * false.
     */
    public void applyDirty() {
        applyToFilter(dirtyFlags);
    }

    /**
     * Sends the same buffers but with the shared default flags, whatever isRenderable marked.
     */
    public void applyDefault() {
        applyToFilter(defaultFlags);
    }
}
