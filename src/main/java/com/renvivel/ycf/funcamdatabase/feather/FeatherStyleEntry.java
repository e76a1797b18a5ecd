/*
 * Holds one feather style as text values and maps them onto the GuidExtraColumns names for an
 * insert. Only the guid, inner ratio and feather strength have getters.
 */
package com.renvivel.ycf.funcamdatabase.feather;

import android.content.ContentValues;

import com.renvivel.ycf.funcamdatabase.GuidExtraColumns;

/**
 * One row of the StyleInfo table (GuidExtraColumns): a feather style, Ext1 its inner ratio and
 * Ext2 its feather strength.
 */
public class FeatherStyleEntry {
    private final String guid;
    private final String extraData;
    /**
     * Stored in EXT_1 as text, so a caller needing a number must parse it.
     */
    private final String innerRatio;
    private final String featherStrength;
    private final String ext3;
    private final String ext4;
    private final String ext5;

    public FeatherStyleEntry(String guid, String extraData, String innerRatio, String featherStrength, String ext3, String ext4, String ext5) {
        this.guid = guid;
        this.extraData = extraData;
        this.innerRatio = innerRatio;
        this.featherStrength = featherStrength;
        this.ext3 = ext3;
        this.ext4 = ext4;
        this.ext5 = ext5;
    }

    /**
     * Every field is put even when null, so null values are stored as NULL. ExtraData and Ext_3 to
     * Ext_5 pass through unchanged.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(GuidExtraColumns.GUID, guid);
        values.put(GuidExtraColumns.EXTRA, extraData);
        values.put(GuidExtraColumns.EXT_1, innerRatio);
        values.put(GuidExtraColumns.EXT_2, featherStrength);
        values.put(GuidExtraColumns.EXT_3, ext3);
        values.put(GuidExtraColumns.EXT_4, ext4);
        values.put(GuidExtraColumns.EXT_5, ext5);
        return values;
    }

    public String getGuid() {
        return guid;
    }

    public String getInnerRatio() {
        return innerRatio;
    }

    public String getFeatherStrength() {
        return featherStrength;
    }
}
