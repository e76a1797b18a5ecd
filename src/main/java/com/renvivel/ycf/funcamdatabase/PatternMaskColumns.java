/*
 * Column names for a pattern's mask rows: pattern id, mask order, mask path, extra data, two spare
 * columns, ObbPath and OccluderPath. Implementing BaseColumns brings _ID and _COUNT into scope,
 * but getColumns returns only the eight names declared here, so projections built from it omit
 * _ID.
 */
package com.renvivel.ycf.funcamdatabase;

import android.provider.BaseColumns;

public abstract class PatternMaskColumns implements BaseColumns {
    public static final String PATTERN_ID = "PatternId";
    public static final String ORDER = "MaskOrder";
    public static final String PATH = "MaskPath";
    public static final String EXTRA_DATA = "ExtraData";
    public static final String EXT1 = "Ext_1";
    public static final String EXT2 = "Ext_2";
    public static final String OBB_PATH = "ObbPath";
    public static final String OCCLUDER_PATH = "OccluderPath";

    public static String[] getColumns() {

        return new String[]{
                PATTERN_ID,
                ORDER,
                PATH,
                EXTRA_DATA,
                EXT1,
                EXT2,
                OBB_PATH,
                OCCLUDER_PATH,
            };
    }
}
