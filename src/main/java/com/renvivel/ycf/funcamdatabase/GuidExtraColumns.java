/*
 * Column names for a table keyed by GUID with an ExtraData column and five spare columns, Ext1 to
 * Ext5. getColumns returns a new array of all seven in this order, for use as a query projection.
 */
package com.renvivel.ycf.funcamdatabase;

public abstract class GuidExtraColumns {
    public static final String GUID = "GUID";
    public static final String EXTRA = "ExtraData";
    public static final String EXT_1 = "Ext1";
    public static final String EXT_2 = "Ext2";
    public static final String EXT_3 = "Ext3";
    public static final String EXT_4 = "Ext4";
    public static final String EXT_5 = "Ext5";

    public static String[] getColumns() {
        return new String[]{
                GUID,
                EXTRA,
                EXT_1,
                EXT_2,
                EXT_3,
                EXT_4,
                EXT_5,
            };
    }
}
