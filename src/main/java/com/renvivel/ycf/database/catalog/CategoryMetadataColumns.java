/*
 * Supplies the CategoryMetadata data column names, built on the first call and cached, so every
 * later call returns the same shared array.
 */
package com.renvivel.ycf.database.catalog;

import android.provider.BaseColumns;

public final class CategoryMetadataColumns implements BaseColumns {
    private static String[] columnNames = null;

    public static String[] getColumnNames() {
        if (columnNames != null)
            return columnNames;

        return columnNames = new String[] {
                "Cid", "JsonString"
        };
    }
}
