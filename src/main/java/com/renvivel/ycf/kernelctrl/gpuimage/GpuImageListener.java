package com.renvivel.ycf.kernelctrl.gpuimage;

import com.renvivel.ycf.widgetpool.panel.coloreffectpanel.ColorEffectPanel;

/**
 * What a live GPU image host (a camera screen) is told by its effect panel: the effect to apply
 * and when the panel is busy or idle. The same callbacks as ColorEffectPanel.ColorEffectListener.
 */
public interface GpuImageListener extends ColorEffectPanel.ColorEffectListener {
}
