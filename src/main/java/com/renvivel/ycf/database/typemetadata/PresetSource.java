package com.renvivel.ycf.database.typemetadata;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SKU (makeup product) as the server's getSkus answer lists it. The same JSON object is what
 * ArchiveSyncStore keeps in SkuCache.JsonString, so a cached source parses back the same way.
 */
public class PresetSource
{
    private final JSONObject json;
    private final long id;
    private final String guid;
    private final String name;
    private final String type;
    private final float version;
    private final long startDate;
    private final long endDate;

    public PresetSource(JSONObject json) throws JSONException
    {
        this.json = json;
        this.id = json.getLong("skuId");
        this.guid = json.getString("skuGUID");
        this.name = json.optString("name", "");
        this.type = json.getString("type");
        this.version = (float) json.optDouble("version", 0);
        // A missing period means the SKU is always offered.
        this.startDate = json.optLong("startDate", 0);
        this.endDate = json.optLong("endDate", Long.MAX_VALUE);
    }

    public long getId()
    {
        return id;
    }

    public String getGuid()
    {
        return guid;
    }

    /** The SKU's display name ("" when the answer has none). */
    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public float getVersion()
    {
        return version;
    }

    public long getStartDate()
    {
        return startDate;
    }

    public long getEndDate()
    {
        return endDate;
    }

    /**
     * True while time (ms) lies in the SKU's start-end period, both ends included.
     */
    public boolean isAvailable(long time)
    {
        return startDate <= time && time <= endDate;
    }

    public JSONObject getJson()
    {
        return json;
    }

    /** The SkuCache row of this source (Ext_1 and Ext_2 stay empty). */
    public ContentValues toContentValues()
    {
        final ContentValues values = new ContentValues();
        values.put("Skuid", id);
        values.put("SkuType", type);
        values.put("SkuStartDate", startDate);
        values.put("SkuEndDate", endDate);
        values.put("JsonString", json.toString());
        return values;
    }

    @Override
    public String toString()
    {
        return "id=" + id + ", guid=" + guid + ", type=" + type + ", version=" + version;
    }
}
