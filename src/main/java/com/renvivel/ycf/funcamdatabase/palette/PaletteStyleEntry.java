/*
 * Holds the feather style paired with a palette and maps it onto the PaletteStyleColumns names for
 * an insert into PaletteStyleInfo.
 */
package com.renvivel.ycf.funcamdatabase.palette;

import android.content.ContentValues;

import com.renvivel.ycf.funcamdatabase.PaletteStyleColumns;

/**
 * One row of the PaletteStyleInfo table: the feather style used with a palette.
 */
public class PaletteStyleEntry {
    private final String paletteGuid;
    private final String styleGuid;
    /**
     * The three numbers are kept as int here but written to the table as text.
     */
    private final int innerRatio;
    private final int featherStrength;
    private final int intensity;

    public PaletteStyleEntry(String paletteGuid, String styleGuid, int innerRatio, int featherStrength, int intensity) {
        this.paletteGuid = paletteGuid;
        this.styleGuid = styleGuid;
        this.innerRatio = innerRatio;
        this.featherStrength = featherStrength;
        this.intensity = intensity;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(PaletteStyleColumns.PALETTE_GUID, paletteGuid);
        values.put(PaletteStyleColumns.STYLE_GUID, styleGuid);
        // String.valueOf writes the decimal form: an inner ratio of 40 becomes "40" and -1 becomes
        // "-1". A reader must parse the text back to a number.
        values.put(PaletteStyleColumns.INNER_RATIO, String.valueOf(innerRatio));
        values.put(PaletteStyleColumns.FEATHER_STRENGTH, String.valueOf(featherStrength));
        values.put(PaletteStyleColumns.INTENSITY, String.valueOf(intensity));
        return values;
    }

    public String getPaletteGuid() {
        return paletteGuid;
    }

    public String getStyleGuid() {
        return styleGuid;
    }

    public int getInnerRatio() {
        return innerRatio;
    }

    public int getFeatherStrength() {
        return featherStrength;
    }

    public int getIntensity() {
        return intensity;
    }
}
