/*
 * Returns the TemplateMetadataCache data column names, creating the array lazily on the first call
 * and sharing it with every caller.
 */
package com.renvivel.ycf.database.catalog;

import android.provider.BaseColumns;

public abstract class TemplateMetadataCacheColumns implements BaseColumns {

    private static String[] columnNames = null;

    public static String[] getColumnNames() {
        if (columnNames != null)
            return columnNames;

        return columnNames = new String[] {
                "Tid", "JsonString", "IsNew"
        };
    }
}
