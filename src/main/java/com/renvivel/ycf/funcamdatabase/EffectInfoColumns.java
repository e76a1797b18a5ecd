/*
 * Keeps the column names of the EffectInfo table as string constants and hands them out together
 * through getColumns. Queries and projections can then spell each column the same way and get
 * every column at once.
 */
package com.renvivel.ycf.funcamdatabase;

/**
 * Column names of the EffectInfo table, as DatabaseOpenHelper creates it.
 */
public abstract class EffectInfoColumns {
    public static final String GUID = "GUID";
    public static final String PRESET_GUID = "PresetGUID";
    public static final String PATTERN_GUID = "PatternGUID";
    public static final String EFFECT_TYPE = "EffectType";
    public static final String COLOR_COUNT = "ColorCount";
    public static final String COLOR_SET_GUID = "ColorSetGUID";
    public static final String INTENSITY = "Intensity";
    public static final String LIST_ORDER = "ListOrder";
    public static final String EXTRA_DATA = "ExtraData";
    public static final String EXT_1 = "Ext_1";
    public static final String EXT_2 = "Ext_2";

    /**
     * Fresh array each call, in declaration order.
     */
    public static String[] getColumns() {
        // The eleven names come back with GUID first and EXT_2 last, so a cursor built from this
        // projection can be read by these positions.
        return new String[]{GUID, PRESET_GUID, PATTERN_GUID, EFFECT_TYPE, COLOR_COUNT, COLOR_SET_GUID, INTENSITY, LIST_ORDER,
                EXTRA_DATA, EXT_1, EXT_2};
    }
}
