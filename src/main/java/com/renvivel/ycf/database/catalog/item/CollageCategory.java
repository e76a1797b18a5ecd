/*
 * Wraps one collage category object received as JSON, reading its id, name, cover image URI and
 * last-modified time while keeping the whole object for storage. The constructor throws
 * JSONException if any required key is missing. A stored row holds the category id in Cid and the
 * unchanged JSON text in JsonString. The enabled flag lives only in memory and is never written to
 * the row.
 */
package com.renvivel.ycf.database.catalog.item;

import android.content.ContentValues;

import com.pf.common.utility.Log;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class CollageCategory
{
    private final long categoryId;
    private final String name;
    private final URI coverImgUri;
    private final long lastModified;
    /**
     * The parsed object is kept whole so both ContentValues builders can store it as received;
     * setEnabled does not change it.
     */
    private JSONObject json;
    private boolean enabled;

    public CollageCategory(JSONObject json) throws JSONException
    {
        this.json = json;

        this.categoryId = json.getLong("categoryId");
        this.name = json.getString("name");
        // Required field, the value itself is not kept
        json.getString("internalName");
        this.enabled = false; // Always disabled at first
        final String coverImgUrl = json.getString("coverImgURL");
        URI uri;
        try
        {
            // URI.create rejects a malformed string, for example one containing a space, with
            // IllegalArgumentException; that case stores a null coverImgUri instead of failing
            // construction, so callers of getCoverImgUri must handle null.
            uri = URI.create(coverImgUrl);
        }
        catch (IllegalArgumentException e)
        {
            Log.i("BC_LOG", "collage category cover image url is wrong, server value is: " + coverImgUrl);
            uri = null;
        }
        this.coverImgUri = uri;
        this.lastModified = json.getLong("lastModified");
    }

    public long getCategoryId()
    {
        return categoryId;
    }

    public URI getCoverImgUri()
    {
        return coverImgUri;
    }

    public long getLastModified()
    {
        return lastModified;
    }

    public String getName()
    {
        return name;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    // Cid, JsonString
    // long,    String
    protected ContentValues toContentValues()
    {
        final ContentValues values = new ContentValues();
        values.put("Cid", categoryId);
        values.put("JsonString", json.toString());
        return values;
    }

    /**
     * Cid is left out because CollageCategoryDao.updateCategory selects the row by id in its where
     * clause and only rewrites the JSON.
     */
    public ContentValues toJsonContentValues()
    {
        final ContentValues values = new ContentValues();
        values.put("JsonString", json.toString());
        return values;
    }

}
