/*
 * Holds one page of parsed list items with its total size and paging token, and is the base type
 * that the other result classes fill in themselves.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.DynamicTextTag;
import com.torletro.beautycircle.model.PostBase;
import com.renvivel.model.Model;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListResult<T> {
    // parsed from a response with "totalSize", "seq", "results" and optional "dyTxts"
    public Integer totalSize = null;
    public ArrayList<T> results = null;
    public String seq = null;
    public List<DynamicTextTag> dynamicTextTags;

    /**
     * Leaves every field null; subclasses call this and then do their own parsing.
     */
    public ListResult() {
    }

    /**
     * optInt and optString supply defaults for missing keys, but a missing or non-array results
     * entry throws and sends parsing to the catch block.
     */
    public ListResult(Class<T> classT, String strResp) {
        try {
            JSONObject json = new JSONObject(strResp);
            totalSize = json.optInt("totalSize", 0);
            seq = json.optString("seq", null);
            JSONArray jsonResults = json.getJSONArray("results");
            results = Model.parseList(classT, jsonResults);
            // dyTxts is read after results, so if results fails to parse, dynamicTextTags stays
            // null.
            JSONArray itemDynamicTexts = json.optJSONArray("dyTxts");
            dynamicTextTags = Model.parseList(DynamicTextTag.class, itemDynamicTexts);
            // The value map is built only when the item class is PostBase or a subclass and at
            // least one dynamic text tag was parsed; otherwise the items' tags are left untouched.
            if (PostBase.class.isAssignableFrom(classT) && !CollectionUtils.isEmpty(dynamicTextTags)) {
                Map<String, String> valueMap = DynamicTextTag.toValueMap(dynamicTextTags);
                if (results != null) {
                    for (T item : results) {
                        PostBase postBase = (PostBase) item;
                        if (postBase != null && postBase.tags != null) {
                            postBase.tags.dynamicTextMap = valueMap;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e);
            totalSize = 0;
            results = new ArrayList<>();
        }
    }
}
