/*
 * Parses a type name and its last-modified time from a JSON object; a missing key throws
 * JSONException.
 */
package com.renvivel.ycf.database.typemetadata;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeMetadata
{
    private final String type;
    private final long lastModified;

    public TypeMetadata(JSONObject json) throws JSONException
    {
        this.type = json.getString("type");
        // A non-integer value such as "12.5" makes Long.parseLong throw NumberFormatException,
        // which is not a JSONException.
        this.lastModified = Long.parseLong(json.getString("lastModified"));
    }

    public long getLastModified()
    {
        return lastModified;
    }

    public String getType()
    {
        return type;
    }

}
