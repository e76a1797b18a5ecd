package com.renvivel.ycf.database.more.sku;

import com.renvivel.ycf.database.typemetadata.PresetSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SKU of a type as the SKU lists show it (guid, name): the cached SKU source under the name the
 * panels use.
 */
public class SkuItem extends PresetSource
{
    public SkuItem(JSONObject json) throws JSONException
    {
        super(json);
    }
}
