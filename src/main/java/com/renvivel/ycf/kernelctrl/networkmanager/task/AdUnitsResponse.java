/*
 * Parses an ad-unit server reply on top of BaseResponse, which supplies the status and raw JSON,
 * and turns its "result" array into AdUnitConfig objects.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.database.ads.AdUnitConfig;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUnitsResponse extends BaseResponse {
    public AdUnitsResponse() {
    }

    /**
     * An array element that AdUnitConfig rejects with any exception is logged and skipped, so the
     * list can be shorter than the array; a missing "result" array throws instead.
     */
    public static List<AdUnitConfig> parseAdUnits(JSONObject jsonObject) throws JSONException {
        JSONArray adUnits = jsonObject.getJSONArray("result");
        int adUnitsCount = adUnits.length();
        List<AdUnitConfig> adUnitInfoList = new ArrayList<>(adUnitsCount);
        AdUnitConfig adUnitConfig;
        for (int i = 0; i < adUnitsCount; ++i) {
            try {
                adUnitConfig = new AdUnitConfig(adUnits.getJSONObject(i));
                adUnitInfoList.add(adUnitConfig);
            } catch (Exception e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Exception: ", e)));
            }
        }

        return adUnitInfoList;
    }

    public JSONObject getJsonObject() {
        return rawJSON;
    }

    public AdUnitsResponse(String jsonStr) throws JSONException {
        super(jsonStr);
        // A non-OK status skips parsing; with OK, parseAdUnits runs, so a missing or malformed
        // result array makes this constructor throw JSONException.
        if (status != NetworkManager.ResponseStatus.OK)
            return;
        parseAdUnits(rawJSON);
    }
}
