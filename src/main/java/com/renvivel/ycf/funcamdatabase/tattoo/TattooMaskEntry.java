/*
 * Holds one TattooMaskInfo row as an immutable value. fromCursor reads the row by column name, and
 * toContentValues writes the fields back for insert. The path column is spelled TattoMaskPath in
 * both methods, and both must keep that exact name.
 */
package com.renvivel.ycf.funcamdatabase.tattoo;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the TattooMaskInfo table: one mask image of a tattoo pattern, ExtraData holding its
 * anchor points as JSON.
 */
public class TattooMaskEntry {
    private final String patternId;
    /**
     * The mask order is kept as text. Any numeric ordering needs parsing first.
     */
    private final String order;
    private final String path;
    private final String extraData;
    /**
     * ext1 and ext2 are read and written with the row but have no getters, so they only carry
     * Ext_1 and Ext_2 through unchanged.
     */
    private final String ext1;
    private final String ext2;

    public TattooMaskEntry(String patternId, String order, String path, String extraData, String ext1, String ext2) {
        this.patternId = patternId;
        this.order = order;
        this.path = path;
        this.extraData = extraData;
        this.ext1 = ext1;
        this.ext2 = ext2;
    }

    public static TattooMaskEntry fromCursor(Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor's projection lacks
        // one of the six columns.
        return new TattooMaskEntry(c.getString(c.getColumnIndexOrThrow("PatternId")), c.getString(c.getColumnIndexOrThrow("TattooMaskOrder")),
                c.getString(c.getColumnIndexOrThrow("TattoMaskPath")), c.getString(c.getColumnIndexOrThrow("ExtraData")),
                c.getString(c.getColumnIndexOrThrow("Ext_1")), c.getString(c.getColumnIndexOrThrow("Ext_2")));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("PatternId", patternId);
        values.put("TattooMaskOrder", order);
        values.put("TattoMaskPath", path);
        values.put("ExtraData", extraData);
        values.put("Ext_1", ext1);
        values.put("Ext_2", ext2);
        return values;
    }

    public String getPatternId() {
        return patternId;
    }

    public String getOrder() {
        return order;
    }

    public String getPath() {
        return path;
    }

    public String getExtraData() {
        return extraData;
    }
}
