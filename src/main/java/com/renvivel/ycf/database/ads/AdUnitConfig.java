/*
 * Parses an ad-unit configuration from JSON into one AdUnit and a list of AdUnitItem entries,
 * which callers read through the getters. The constructor needs both the "adUnit" object and the
 * "adUnitItems" array and throws JSONException if either is absent. A bad array element is logged
 * and skipped instead. hasDfpAdUnit looks only at the first item that parsed.
 */
package com.renvivel.ycf.database.ads;

import com.google.common.base.Joiner;
import com.renvivel.ycf.utility.JsonUtils;
import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUnitConfig {
    private AdUnit adUnit;
    private List<AdUnitItem> adUnitItems;

    public AdUnitConfig(JSONObject jsonObject) throws JSONException {
        adUnit = new AdUnit(jsonObject.getJSONObject("adUnit"));

        adUnitItems = new LinkedList<AdUnitItem>();
        JSONArray adUnitItemsArray = jsonObject.getJSONArray("adUnitItems");
        for (int i = 0; i < adUnitItemsArray.length(); i++) {
            // The per-element try keeps one malformed entry, such as a non-object value, from
            // aborting the whole list, so the other items still load in array order.
            try {
                adUnitItems.add(new AdUnitItem(adUnitItemsArray.getJSONObject(i)));
            } catch (JSONException e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Exception: ", e)));
            }
        }
    }

    public AdUnit getAdUnit() {
        return adUnit;
    }

    public List<AdUnitItem> getAdUnitItems() {
        return adUnitItems;
    }

    public boolean hasDfpAdUnit() {
        // Only item 0 is checked, so this returns false when the first item has an empty DFP id
        // even if a later item has one. An empty list also returns false.
        if(adUnitItems.size() > 0) {
            String dfpAdUnitId = adUnitItems.get(0).getDfpAdUnitId();
            if (dfpAdUnitId != null && dfpAdUnitId.length() > 0) {
                return true;
            }
        }
        return false;
    }

    public class AdUnit {
        private String adUnitId;

        public AdUnit(JSONObject jsonObject) {
            adUnitId = jsonObject.optString("adUnitID");
            JsonUtils.getInt(jsonObject, "rotationPeriod");
        }

        public String getAdUnitId() {
            return adUnitId;
        }
    }

    public class AdUnitItem {
        private String dfpAdUnitId;
        private long endDate;

        public AdUnitItem(JSONObject jsonObject) {
            jsonObject.optString("adUnitItemID");
            JsonUtils.getInt(jsonObject, "weight");
            endDate = JsonUtils.getLong(jsonObject, "endDate");
            JsonUtils.getInt(jsonObject, "order");
            // optString gives an empty string when the key is missing, and hasDfpAdUnit treats
            // that the same as having no DFP unit.
            dfpAdUnitId = jsonObject.optString("DFPAdUnitID");
            jsonObject.optString("title");
            jsonObject.optString("description");
        }

        public String getDfpAdUnitId() {
            return dfpAdUnitId;
        }

        public long getEndDate() {
            return endDate;
        }
    }
}
