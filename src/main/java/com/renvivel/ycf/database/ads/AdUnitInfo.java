/*
 * Reads an ad unit's ID from JSON; optString leaves it as an empty string when "adUnitID" is
 * absent.
 */
package com.renvivel.ycf.database.ads;

import com.renvivel.ycf.utility.JsonUtils;

import org.json.JSONObject;

public class AdUnitInfo {
    private String adUnitId;

    public AdUnitInfo(JSONObject jsonObject) {
        adUnitId = jsonObject.optString("adUnitID");
        jsonObject.optString("type");
        jsonObject.optString("group");
        JsonUtils.getInt(jsonObject, "order");
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
