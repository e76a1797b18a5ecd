package com.renvivel.ycf.funcamdatabase;

import android.provider.BaseColumns;

/**
 * Column names for pattern set rows keyed by Set_GUID, with type, color, intensity, source, extra
 * data and two spare columns. getColumns returns these eight in a new array each call. The
 * inherited BaseColumns _ID is available as a constant but not included in that array.
 */
public abstract class PatternSetColumns implements BaseColumns {
    public static final String GUID = "Set_GUID";
    public static final String TYPE = "PatternType";
    public static final String COLOR = "Color";
    public static final String INTENSITY = "Intensity";
    public static final String SOURCE = "Source";
    public static final String EXTRA = "ExtraData";
    public static final String EXT_1 = "Ext_1";
    public static final String EXT_2 = "Ext_2";

    public static String[] getColumns() {
        return new String[]{
                GUID,
                TYPE,
                COLOR,
                INTENSITY,
                SOURCE,
                EXTRA,
                EXT_1,
                EXT_2,
            };
    }
}
