package com.renvivel.ycf.funcamdatabase.color;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the ColorInfo table: a color of a color set. The set guid is the palette's color-set
 * id; Ext_1 keeps the color's own guid from the template.
 */
public class ColorEntry {
    private final String setGuid;
    private final String patternType;
    private final String color;
    private final String intensity;
    private final String source;
    private final String extra;
    private final String ext1;
    private final String ext2;

    public ColorEntry(String setGuid, String patternType, String color, String intensity, String source, String extra,
                      String ext1, String ext2) {
        this.setGuid = setGuid;
        this.patternType = patternType;
        this.color = color;
        this.intensity = intensity;
        this.source = source;
        this.extra = extra;
        this.ext1 = ext1;
        this.ext2 = ext2;
    }

    public static ColorEntry fromCursor(Cursor c) {
        return new ColorEntry(c.getString(c.getColumnIndexOrThrow("Set_GUID")), c.getString(c.getColumnIndexOrThrow("PatternType")),
                c.getString(c.getColumnIndexOrThrow("Color")), c.getString(c.getColumnIndexOrThrow("Intensity")),
                c.getString(c.getColumnIndexOrThrow("Source")), c.getString(c.getColumnIndexOrThrow("ExtraData")),
                c.getString(c.getColumnIndexOrThrow("Ext_1")), c.getString(c.getColumnIndexOrThrow("Ext_2")));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("Set_GUID", setGuid);
        values.put("PatternType", patternType);
        values.put("Color", color);
        values.put("Intensity", intensity);
        values.put("Source", source);
        values.put("ExtraData", extra);
        values.put("Ext_1", ext1);
        values.put("Ext_2", ext2);
        return values;
    }

    /** The color-set id this color belongs to. */
    public String getPaletteId() {
        return setGuid;
    }

    /** The color's own guid from the template ("" when it has none). */
    public String getGuid() {
        return ext1 != null ? ext1 : "";
    }

    public String getPatternType() {
        return patternType;
    }

    /** RRGGBB hex text. */
    public String getColor() {
        return color;
    }

    public String getIntensity() {
        return intensity;
    }

    public String getSource() {
        return source;
    }

    /** JSON of the engine color data (level_max, level_default, is_shimmer, ...). */
    public String getExtra() {
        return extra;
    }
}
