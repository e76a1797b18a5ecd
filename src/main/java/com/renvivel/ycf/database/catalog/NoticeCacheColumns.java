/*
 * Supplies the NoticeCache data column names, building the array on the first call and returning
 * that same array afterwards.
 */
package com.renvivel.ycf.database.catalog;

import android.provider.BaseColumns;

public final class NoticeCacheColumns implements BaseColumns {
    private static String[] columnNames = null;

    public static String[] getColumnNames() {
        if (columnNames != null)
            return columnNames;

        return columnNames = new String[] {
                "Nindex", "JsonString"
        };
    }
}
