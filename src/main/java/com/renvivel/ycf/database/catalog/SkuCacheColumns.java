/*
 * Lists the seven SkuCache data columns in the order DatabaseOpenHelper2 creates them, leaving out
 * _id. The array is built once and reused by every call.
 */
package com.renvivel.ycf.database.catalog;

import android.provider.BaseColumns;

public abstract class SkuCacheColumns implements BaseColumns {
    private static String[] columnNames = null;

    public static String[] getColumnNames() {
        if (columnNames != null)
            return columnNames;

        return columnNames = new String[] {
                "Skuid", "SkuType", "SkuStartDate", "SkuEndDate", "JsonString", "Ext_1", "Ext_2"
        };
    }
}
