/*
 * Holds one look-category row and maps it onto the LookCategoryInfo column names for an insert.
 */
package com.renvivel.ycf.funcamdatabase.look;

import android.content.ContentValues;

/**
 * One row of the LookCategoryInfo table: a look's type and one category (its default name).
 */
public class LookCategoryEntry {
    private final String guid;
    private final String type;
    private final String category;
    private final String extStr1;
    private final String extStr2;
    /**
     * Integer rather than int, so an absent value can be stored as NULL instead of 0.
     */
    private final Integer extInt1;
    private final Integer extInt2;

    public LookCategoryEntry(String guid, String type, String category, String extStr1, String extStr2, Integer extInt1, Integer extInt2) {
        this.guid = guid;
        this.type = type;
        this.category = category;
        this.extStr1 = extStr1;
        this.extStr2 = extStr2;
        this.extInt1 = extInt1;
        this.extInt2 = extInt2;
    }

    /**
     * Column names are literal and must match LookCategoryInfo. The extension strings and integers
     * are written but have no getters.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", guid);
        values.put("Type", type);
        values.put("Category", category);
        values.put("ExtStr1", extStr1);
        values.put("ExtStr2", extStr2);
        values.put("ExtInt1", extInt1);
        values.put("ExtInt2", extInt2);
        return values;
    }

    public String getGuid() {
        return guid;
    }

    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }
}
