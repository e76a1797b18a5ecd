package com.renvivel.ycf.widgetpool.common.skintone;

import android.graphics.Color;

import com.renvivel.ycf.kernelctrl.DianaHelper;

/**
 * The colours of the skin toner's colour picker. The first one is the whitening choice (the
 * beautifier's whitening engine); the others are skin tones the Diana engine blends the skin
 * towards.
 */
public final class SkinToneColors {
    public static final DianaHelper.RgbAdjust[] colors = new DianaHelper.RgbAdjust[]{
            new DianaHelper.RgbAdjust(255, 255, 255),
            new DianaHelper.RgbAdjust(255, 224, 210),
            new DianaHelper.RgbAdjust(250, 214, 185),
            new DianaHelper.RgbAdjust(240, 200, 165),
            new DianaHelper.RgbAdjust(226, 180, 140),
            new DianaHelper.RgbAdjust(205, 155, 115),
            new DianaHelper.RgbAdjust(180, 130, 95),
            new DianaHelper.RgbAdjust(140, 95, 65),
    };

    private SkinToneColors() {
    }

    /** The picker colour of entry index, fully opaque. */
    public static int toColor(int index) {
        DianaHelper.RgbAdjust rgb = colors[index];
        return Color.rgb(rgb.getRed(), rgb.getGreen(), rgb.getBlue());
    }
}
