package com.renvivel.ycf.funcam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Per face slot of a session: whether a sticker is currently shown on that slot (the face flags),
 * and which face distortion model the slot tracks.
 */
final class FaceTracker {
    private final RenderSession session;
    private final boolean[] faceFlags;
    private List<TrackingResult> results = Collections.emptyList();

    FaceTracker(RenderSession session) {
        this.session = session;
        faceFlags = new boolean[Math.max(3, session.maxFaceCount)];
    }

    /**
     * A copy, so callers cannot change the tracker's state.
     */
    boolean[] getFaceFlags() {
        synchronized (faceFlags) {
            return faceFlags.clone();
        }
    }

    void enableSlot(int slotIndex) {
        setSlot(slotIndex, true);
    }

    void disableSlot(int slotIndex) {
        setSlot(slotIndex, false);
    }

    private void setSlot(int slotIndex, boolean value) {
        if (slotIndex < 0) {
            return;
        }
        synchronized (faceFlags) {
            if (slotIndex < faceFlags.length) {
                faceFlags[slotIndex] = value;
            }
        }
    }

    void setTrackingResults(List<TrackingResult> results) {
        this.results = Collections.unmodifiableList(new ArrayList<>(results));
    }

    List<TrackingResult> getTrackingResults() {
        return results;
    }

    RenderSession getSession() {
        return session;
    }

    /**
     * The distortion model of one slot; the no-argument form is a slot without distortion.
     */
    static final class TrackingResult {
        final String modelPath;
        final boolean isDefault;

        TrackingResult() {
            this(null, false);
        }

        TrackingResult(String modelPath, boolean isDefault) {
            this.modelPath = modelPath;
            this.isDefault = isDefault;
        }

        boolean hasModel() {
            return modelPath != null;
        }
    }
}
