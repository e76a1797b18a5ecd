package com.renvivel.ycf.widgetpool.panel.bestfacepanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The best-face effects that one panel's commit records with the saved state (panel, colors,
 * intensity and skin-tone settings per effect), so a best-face template can be built from the
 * edits later.
 */
public class BestFacePanelParams {

    private final List<BestFaceDataCenter.BestFaceEffect> effects;

    public BestFacePanelParams(List<BestFaceDataCenter.BestFaceEffect> effects) {
        // A copy, so later changes to the caller's list do not change what was committed.
        this.effects = effects != null ? new ArrayList<>(effects) : new ArrayList<BestFaceDataCenter.BestFaceEffect>();
    }

    public List<BestFaceDataCenter.BestFaceEffect> getEffects() {
        return Collections.unmodifiableList(effects);
    }

    public boolean isEmpty() {
        return effects.isEmpty();
    }
}
