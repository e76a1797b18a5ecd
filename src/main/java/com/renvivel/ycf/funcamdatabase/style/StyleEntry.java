/*
 * Holds one PatternInfo row as an immutable value and converts it both ways. fromCursor builds it
 * from a query cursor, and toContentValues turns it back into column values for insert. Each field
 * must be paired with the same column name in both methods. The default colour is the one field
 * stored under a generic column, ExtStr1, rather than a column named after it.
 */
package com.renvivel.ycf.funcamdatabase.style;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the PatternInfo table: a makeup pattern (style) of one effect type. ExtraData holds
 * the pattern's JSON (lipstick_type, eyebrow_mode); ExtStr1 its default color.
 */
public class StyleEntry {
    private final String guid;
    private final String patternType;
    private final String name;
    private final String thumbPath;
    private final String source;
    private final String supportMode;
    private final float version;
    private final boolean isNew;
    private final String skuGuid;
    private final String extraData;
    private final String defaultColor;
    private final String textureSupportedMode;

    /**
     * fromCursor passes its twelve values by position, and most neighbours are Strings. Reordering
     * these parameters without changing that call would compile fine but put the values into the
     * wrong fields.
     */
    public StyleEntry(String guid, String patternType, String name, String thumbPath, String source, String supportMode, float version,
                      boolean isNew, String skuGuid, String extraData, String defaultColor, String textureSupportedMode) {
        this.guid = guid;
        this.patternType = patternType;
        this.name = name;
        this.thumbPath = thumbPath;
        this.source = source;
        this.supportMode = supportMode;
        this.version = version;
        this.isNew = isNew;
        this.skuGuid = skuGuid;
        this.extraData = extraData;
        this.defaultColor = defaultColor;
        this.textureSupportedMode = textureSupportedMode;
    }

    public static StyleEntry fromCursor(Cursor c) {
        // Columns are found by name, so column order in the projection does not matter. A missing
        // column makes getColumnIndexOrThrow throw IllegalArgumentException. IsNew is read as an
        // int, and any non-zero value counts as true.
        return new StyleEntry(c.getString(c.getColumnIndexOrThrow("GUID")), c.getString(c.getColumnIndexOrThrow("PatternType")),
                c.getString(c.getColumnIndexOrThrow("Name")), c.getString(c.getColumnIndexOrThrow("ThumbPath")),
                c.getString(c.getColumnIndexOrThrow("Source")), c.getString(c.getColumnIndexOrThrow("SupportMode")),
                c.getFloat(c.getColumnIndexOrThrow("Version")), c.getInt(c.getColumnIndexOrThrow("IsNew")) != 0,
                c.getString(c.getColumnIndexOrThrow("SkuGUID")), c.getString(c.getColumnIndexOrThrow("ExtraData")),
                c.getString(c.getColumnIndexOrThrow("ExtStr1")), c.getString(c.getColumnIndexOrThrow("TextureSupportedMode")));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", guid);
        values.put("PatternType", patternType);
        values.put("Name", name);
        values.put("ThumbPath", thumbPath);
        values.put("Source", source);
        values.put("SupportMode", supportMode);
        values.put("Version", version);
        // The Boolean is bound as 1 or 0 when inserted, which the getInt test in fromCursor turns
        // back into true or false.
        values.put("IsNew", isNew);
        values.put("SkuGUID", skuGuid);
        values.put("ExtraData", extraData);
        // The default colour is written to ExtStr1, the same column fromCursor reads it from.
        values.put("ExtStr1", defaultColor);
        values.put("TextureSupportedMode", textureSupportedMode);
        return values;
    }

    public String getGuid() {
        return guid;
    }

    public String getPatternType() {
        return patternType;
    }

    /** JSON of the localized names. */
    public String getName() {
        return name;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getSource() {
        return source;
    }

    public String getSupportMode() {
        return supportMode;
    }

    public float getVersion() {
        return version;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getSkuGuid() {
        return skuGuid;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getDefaultColor() {
        return defaultColor;
    }

    /** The template's texture_supported_mode text ("2D", "All" or ""). */
    public String getTextureSupportedMode() {
        return textureSupportedMode;
    }
}
