/*
 * Builds one category descriptor from a JSON object, mapping the case-insensitive "type" string to
 * a CategoryType and, for collages only, the "subtype" string to a CollageType. The keys maxTid,
 * lastModified and rankingLastModified are read with getLong, so a missing or non-numeric value
 * makes the constructor throw JSONException and no object is produced.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageType;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInfo
{
    private long maxTid;
    private CategoryType type;
    private CollageType collageType; // only valid if category type is CategoryType.COLLAGES
    private long lastModified;

    public CategoryInfo(final JSONObject json) throws JSONException
    {
        String typeString = null;
        // Both the input and each literal are lowercased with Locale.US, so an input such as
        // "BubbleText" still matches "bubbleText" and the default locale cannot change the
        // comparison.
        typeString = json.getString("type").toLowerCase(Locale.US);
        if (typeString.equals("effects".toLowerCase(Locale.US)))
        {
            type = CategoryType.EFFECTS;
        } else if (typeString.equals("frames".toLowerCase(Locale.US)))
        {
            type = CategoryType.FRAMES;
        } else if (typeString.equals("collages".toLowerCase(Locale.US)))
        {
            type = CategoryType.COLLAGES;
        } else if (typeString.equals("bubbleText".toLowerCase(Locale.US)))
        {
            type = CategoryType.BUBBLETEXT;
        } else if (typeString.equals("fun_sticker_16to9".toLowerCase(Locale.US)))
        {
            type = CategoryType.FUN_STICKER_16TO9;
        } else
        {
            // Any type string not matched above falls through to IMAGECHEFS rather than failing.
            type = CategoryType.IMAGECHEFS;
        }

        maxTid = json.getLong("maxTid");
        // Defaults to NONE so non-collage categories never carry a subtype; an unknown collage
        // subtype also ends as NONE, while a missing "subtype" key throws.
        collageType = CollageType.NONE;
        if (type == CategoryType.COLLAGES)
        {
            typeString = json.getString("subtype").toLowerCase(Locale.US);
            if (typeString.equals("modern".toLowerCase(Locale.US)))
                collageType = CollageType.MODERN;
            else if (typeString.equals("classic".toLowerCase(Locale.US)))
                collageType = CollageType.CLASSIC;
            else
                collageType = CollageType.NONE;
        }

        lastModified = json.getLong("lastModified");
        // The value is not kept, but the call still makes this key mandatory.
        json.getLong("rankingLastModified");
    }

    public long getLastModified()
    {
        return lastModified;
    }

    public long getMaxTid()
    {
        return maxTid;
    }

    public CollageType getCollageType()
    {
        return collageType;
    }
    
    public CategoryType getType()
    {
        return type;
    }
}
