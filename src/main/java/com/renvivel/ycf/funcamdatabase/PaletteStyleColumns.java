/*
 * Column names for rows linking a palette GUID to a style GUID with inner ratio, feather strength
 * and intensity values. getColumns returns a new array of all five in declaration order for query
 * projections.
 */
package com.renvivel.ycf.funcamdatabase;

public abstract class PaletteStyleColumns {
    public static final String PALETTE_GUID = "palette_guid";
    public static final String STYLE_GUID = "style_guid";
    public static final String INNER_RATIO = "inner_ratio";
    public static final String FEATHER_STRENGTH = "feather_strength";
    public static final String INTENSITY = "intensity";

    public static String[] getColumns() {

        return new String[]{
                PALETTE_GUID,
                STYLE_GUID,
                INNER_RATIO,
                FEATHER_STRENGTH,
                INTENSITY,
            };
    }
}
