/*
 * Builds one collection from notices already held plus the "notices" array of a new reply, along
 * with the server's total count.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.renvivel.ycf.database.catalog.notice.Notice;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticesResponse extends BaseResponse {

    Collection<Notice> notices;
    private long totalCount;

    public NoticesResponse() {
    }

    /**
     * On a non-OK status, notices is null and totalCount is -1.
     */
    private void parseNotices(Collection<Notice> existingNotices, int existingCount) throws JSONException {
        if (status != NetworkManager.ResponseStatus.OK) {
            notices = null;
            totalCount = -1;
            return;
        }
        JSONObject ret = rawJSON;
        JSONArray array = ret.getJSONArray("notices");
        int nGets = array.length();
        // Existing notices come first, then one slot per returned element. An element that is not
        // a JSONObject, or that Notice rejects, becomes null, so positions still match the reply;
        // for example, 10 existing and 5 returned give 15 entries.
        notices = new ArrayList<>(nGets + existingCount);
        if (existingCount != 0)
            notices.addAll(existingNotices);
        for (int i = 0; i < array.length(); ++i) {
            try {
                JSONObject obj = (JSONObject) array.get(i);
                Notice notice = new Notice(obj);
                notices.add(notice);
            } catch (Exception e) {
                notices.add(null);
            }
        }
        // Read after the array, so a missing totalCount throws JSONException after the notices are
        // built.
        totalCount = ret.getInt("totalCount");
    }

    public Collection<Notice> getNotices() {
        return notices;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public NoticesResponse(String jsonStr, Collection<Notice> existingNotices) throws JSONException {
        super(jsonStr);
        int existingCount = existingNotices != null ? existingNotices.size() : 0;
        parseNotices(existingNotices, existingCount);
    }
}
