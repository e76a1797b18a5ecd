/*
 * Column names for tattoo mask rows, laid out like the pattern mask columns but without ObbPath
 * and OccluderPath and with their own order and path names. getColumns returns the six declared
 * names, without _ID.
 */
package com.renvivel.ycf.funcamdatabase;

import android.provider.BaseColumns;

public abstract class TattooMaskColumns implements BaseColumns {
    public static final String PATTERN_ID = "PatternId";
    public static final String ORDER = "TattooMaskOrder";
    public static final String PATH = "TattoMaskPath";
    public static final String EXTRA_DATA = "ExtraData";
    public static final String EXT1 = "Ext_1";
    public static final String EXT2 = "Ext_2";

    public static String[] getColumns() {

        return new String[]{
                PATTERN_ID,
                ORDER,
                PATH,
                EXTRA_DATA,
                EXT1,
                EXT2,
            };
    }
}
