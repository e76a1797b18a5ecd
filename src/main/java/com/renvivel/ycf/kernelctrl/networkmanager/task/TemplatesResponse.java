/*
 * Parses a template reply into FunSticker objects in two ways. One constructor keeps the server's
 * order, with null for unparsable entries; the other merges the reply with cached templates into
 * the order of a required ID list. A non-OK status leaves templates null, and the no-argument
 * constructor lets GetTemplatesTask fill templates directly.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplatesResponse extends BaseResponse {

    /**
     * Package-private so GetTemplatesTask can assign cached templates without a server reply.
     */
    List<FunSticker> templates;


    public TemplatesResponse() {
    }

    public List<FunSticker> getTemplates() {
        return templates;
    }

    public TemplatesResponse(String jsonStr) throws JSONException {
        super(jsonStr);
        if (status != NetworkManager.ResponseStatus.OK) {
            templates = null;
            return;
        }

        JSONObject dataJSO = rawJSON;

        JSONArray templatesJsonArray = dataJSO.getJSONArray("templates");
        int templatesCount = templatesJsonArray.length();
        templates = new ArrayList<>(templatesCount);
        for (int i = 0; i < templatesCount; ++i) {
            try {
                JSONObject singleTemplateJO = (JSONObject) templatesJsonArray.get(i);
                FunSticker singleTemplate = new FunSticker(singleTemplateJO);
                templates.add(singleTemplate);
            } catch (Exception e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Exception: ", e)));
                // A null placeholder keeps each index aligned with the server's array.
                templates.add(null);
            }
        }
    }

    /**
     * existingTemplates may be null, but requiredTemplateIds must not be, because its size is read
     * once the status is OK.
     */
    public TemplatesResponse(String jsonStr, Map<Long, FunSticker> existingTemplates, List<Long> requiredTemplateIds) throws JSONException {
        super(jsonStr);
        if (status != NetworkManager.ResponseStatus.OK) {
            templates = null;
            return;
        }

        JSONObject dataJSO = rawJSON;

        JSONArray templatesJsonArray = dataJSO.getJSONArray("templates");
        int templatesCount = templatesJsonArray.length();
        Map<Long, FunSticker> responseTemplatesMap = new HashMap<>();
        for (int i = 0; i < templatesCount; ++i) {
            try {
                JSONObject singleTemplateJO = templatesJsonArray.getJSONObject(i);
                FunSticker singleTemplate = new FunSticker(singleTemplateJO);
                // Keyed by ID, so a later duplicate replaces an earlier one; unparsable entries
                // are dropped rather than stored.
                responseTemplatesMap.put(singleTemplate.getId(), singleTemplate);
            } catch (Exception e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList("Exception: ", e)));
            }
        }
        // Output follows requiredTemplateIds, preferring a cached copy over the downloaded one and
        // using null where neither has the ID. For example, required [5,7,9] with 5 cached and 7
        // returned gives [cached 5, downloaded 7, null].
        templates = new ArrayList<>(requiredTemplateIds.size());
        for (int i = 0, size = requiredTemplateIds.size(); i < size; ++i) {
            long tid = requiredTemplateIds.get(i);
            FunSticker s = existingTemplates != null && existingTemplates.containsKey(tid) ? existingTemplates.get(tid) : (responseTemplatesMap.containsKey(tid) ? responseTemplatesMap.get(tid) : null);
            templates.add(s);
        }
    }
}
