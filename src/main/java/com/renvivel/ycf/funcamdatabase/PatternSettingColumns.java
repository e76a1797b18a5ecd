/*
 * Column names for per-pattern settings: pattern and palette GUIDs, source, type, a color count
 * with its color intensities, a radius and a hidden intensity. Unlike the other column classes
 * here, it is neither abstract nor a BaseColumns. getColumns returns a new array of the eight
 * names each call.
 */
package com.renvivel.ycf.funcamdatabase;

public class PatternSettingColumns {
    public static final String PATTERN_GUID = "PatternGUID";
    public static final String PALETTE_GUID = "PaletteGUID";
    public static final String SOURCE = "Source";
    public static final String TYPE = "Type";
    public static final String COLOR_COUNT = "ColorCount";
    public static final String COLOR_INTENSITIES = "ColorIntensities";
    public static final String RADIUS = "Radius";
    public static final String HIDDEN_INTENSITY = "HiddenIntensity";

    public static String[] getColumns() {
        return new String[]{
                PATTERN_GUID,
                PALETTE_GUID,
                SOURCE,
                TYPE,
                COLOR_COUNT,
                COLOR_INTENSITIES,
                RADIUS,
                HIDDEN_INTENSITY,
            };
    }
}
