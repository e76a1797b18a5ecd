/*
 * Parses the reply to GetGroupsTask into AdUnitInfo entries from its "result" array, keeping them
 * only when BaseResponse reports an OK status.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.database.ads.AdUnitInfo;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsResponse extends BaseResponse {
    private List<AdUnitInfo> groups;

    public GroupsResponse() {
    }

    /**
     * Only a JSONException from an entry is logged and skipped; any other exception from
     * AdUnitInfo escapes and aborts the whole parse.
     */
    public static List<AdUnitInfo> parseGroups(JSONObject jsonObject) throws JSONException {
        JSONArray groupJSONArray = jsonObject.getJSONArray("result");
        int groupsCount = groupJSONArray.length();
        List<AdUnitInfo> groups = new ArrayList<>(groupsCount);
        AdUnitInfo adUnitInfo;
        for (int i = 0; i < groupsCount; ++i) {
            try {
                adUnitInfo = new AdUnitInfo(groupJSONArray.getJSONObject(i));
                groups.add(adUnitInfo);
            } catch (JSONException e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("JSONException: ", e)));
            }
        }

        return groups;
    }

    /**
     * Null when the status was not OK or after the no-argument constructor; otherwise a list,
     * possibly empty.
     */
    public List<AdUnitInfo> getGroups() {
        return groups;
    }

    public JSONObject getJsonObject() {
        return rawJSON;
    }

    public GroupsResponse(String jsonStr) throws JSONException {
        super(jsonStr);
        // A non-OK reply is not parsed, so a missing result array does not throw then.
        if (status != NetworkManager.ResponseStatus.OK) {
            groups = null;
            return;
        }

        groups = parseGroups(rawJSON);
    }
}
