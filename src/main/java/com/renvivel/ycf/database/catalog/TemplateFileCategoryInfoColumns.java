/*
 * Builds the CREATE TABLE statement for TemplateFileCategoryInfo, used by both fresh installs and
 * the 1.5 migration. Its composite primary key lets each Tid, CategoryId, ParentCategoryId triple
 * appear only once.
 */
package com.renvivel.ycf.database.catalog;

import android.provider.BaseColumns;

public abstract class TemplateFileCategoryInfoColumns implements BaseColumns {
    public static String createTableSql()
    {
        return "CREATE TABLE TemplateFileCategoryInfo (" + getColumnDefinitions() + ");";
    }

    private static String getColumnDefinitions() {
        return "Tid BIGINT," +
                "CategoryId BIGINT," +
                "ParentCategoryId BIGINT," +
                "PRIMARY KEY (Tid, CategoryId, ParentCategoryId)"
        ;
    }
}
