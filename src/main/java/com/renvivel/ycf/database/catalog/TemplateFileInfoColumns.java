package com.renvivel.ycf.database.catalog;

import android.provider.BaseColumns;

/**
 * The TemplateFileInfo table of more.sqlite: one row per downloaded (unpacked) template, as
 * DownloadedTemplate and its metadata write it. Guid came with version 1.7 of the database.
 */
public abstract class TemplateFileInfoColumns implements BaseColumns {
    private static final String[] COLUMNS = {
            "Tid", "Guid", "Stamp", "FolderPath", "TemplateType", "CollageType", "CollageLayout", "CollageSourceAmount"
    };

    public static String createTableSql()
    {
        return "CREATE TABLE TemplateFileInfo (" + getColumnDefinitions() + ");";
    }

    /** The 1.7 migration: files made before it lack the Guid column. */
    public static String upgradeTableSql()
    {
        return "ALTER TABLE TemplateFileInfo ADD COLUMN Guid TEXT;";
    }

    public static String[] getColumns()
    {
        return COLUMNS.clone();
    }

    /** One row per template id; a second insert of the same id fails the constraint. _id orders rows by insertion (ArchiveFileStore counts and sorts by it). */
    private static String getColumnDefinitions() {
        return "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Tid BIGINT UNIQUE," +
                "Guid TEXT," +
                "Stamp BIGINT," +
                "FolderPath TEXT," +
                "TemplateType TEXT," +
                "CollageType TEXT," +
                "CollageLayout TEXT," +
                "CollageSourceAmount INT"
        ;
    }
}
