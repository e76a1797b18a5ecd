/*
 * Parses a template reply into its templaterevision, totalCount, rankingrevision and maxtid values
 * and a list of FunSticker objects, all fixed at construction.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TemplatesResponseV2 extends BaseResponse {

    private final int templateRevision;
    private final int totalCount;
    private final int rankingRevision;
    private final long maxTid;
    private final List<FunSticker> templates = new ArrayList<>();

    /**
     * Package-private, so only code in this package builds it.
     */
    TemplatesResponseV2(String jsonStr) throws JSONException {
        super(jsonStr);
        // A non-OK status sets all four numbers to -1 and leaves the template list empty; an OK
        // reply that lacks those keys reads 0 instead, so the two cases differ.
        if (status != NetworkManager.ResponseStatus.OK) {
            templateRevision = -1;
            totalCount = -1;
            rankingRevision = -1;
            maxTid = -1;
            return;
        }

        JSONObject dataJSO = rawJSON;
        templateRevision = dataJSO.optInt("templaterevision", 0);
        totalCount = dataJSO.optInt("totalCount", 0);
        rankingRevision = dataJSO.optInt("rankingrevision", 0);
        maxTid = dataJSO.optLong("maxtid", 0);
        // Unlike the numbers, the templates array is required, and its absence throws
        // JSONException.
        JSONArray templatesJsonArray = dataJSO.getJSONArray("templates");
        int templatesCount = templatesJsonArray.length();
        for (int i = 0; i < templatesCount; ++i) {
            try {
                JSONObject singleTemplateJO = (JSONObject) templatesJsonArray.get(i);
                FunSticker singleTemplate = new FunSticker(singleTemplateJO);
                templates.add(singleTemplate);
            } catch (Exception e) {
                Log.i("RetrieveTemplateResponseV2", Joiner.on("").useForNull("null").join(Arrays.asList("Exception: ", e)));
                // Unparsable elements stay as null entries, so the list size always equals the
                // array length.
                templates.add(null);
            }
        }
    }

    public long getMaxTid() {
        return maxTid;
    }

    public int getRankingRevision() {
        return rankingRevision;
    }

    public int getTemplateRevision() {
        return templateRevision;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Returns the internal list itself, so a caller's changes show in later calls.
     */
    public List<FunSticker> getTemplates() {
        return templates;
    }
}
