/*
 * Forwards SeekBar drags to the owning vignette panel. Touch start and stop show and hide the
 * panel's value label. Each user-driven change stores a value and progress for the current mode,
 * shows a display number, and reapplies the vignette.
 */
package com.renvivel.ycf.widgetpool.panel.vignettepanel;

import android.view.View;
import android.widget.SeekBar;

/**
 * Track the touch actions for the SeekBar, then take corresponding actions for the preview
 * Show or hide the UX info during sliding SeekBar
 */
class VignetteSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Must be set before any callback fires, since every handler dereferences it.
     */
    VignettePanel owner;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (owner.valueText != null)
            owner.valueText.setVisibility(View.GONE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (owner.valueText != null)
            owner.valueText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code is ignored, so it neither changes stored values nor reapplies the
        // vignette.
        if (fromUser) {
            int val = 0;
            if (owner.mode == VignettePanel.VGMode.SHADE_MODE) {
                owner.shadeValue = owner.shadeValueFor(progress);
                owner.shadeProgress = progress;
                // The shade display is centered: progress 150 shows 50, and progress 0 shows -100.
                val = progress - 100;
            } else {
                owner.featherValue = owner.featherValueFor(progress);
                owner.featherProgress = progress;
                // The feather display is halved with integer division, so progress 75 shows 37.
                val = progress / 2;
            }
            if (owner.valueText != null) {
                owner.valueText.setText(String.valueOf(val));
            }

            owner.applyVignette();
        }
    }
}
