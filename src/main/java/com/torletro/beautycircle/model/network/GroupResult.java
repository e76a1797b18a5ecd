/*
 * Parses a grouped list response: besides the paging fields of ListResult it reads a group id, an
 * event title and event metadata. It also shares one dynamic-text value map with every parsed post
 * that has tags. All parsing happens in the constructor, and any exception leaves totalSize 0 and
 * an empty results list.
 */
package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.model.DynamicTextTag;
import com.torletro.beautycircle.model.PostBase;
import com.renvivel.model.Model;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupResult<T extends Model> extends ListResult<T> {
    public String groupId = null;
    public String eventTitle = null;
    public NetworkCommon.EvtMeta eventMeta = null;

    public GroupResult(Class<T> classT, String strResp) {
        // The no-argument parent constructor is used so that the JSON is parsed only once, here.
        super();
        try {
            JSONObject json = new JSONObject(strResp);
            totalSize = json.optInt("totalSize", 0);
            // A missing groupId becomes the literal NOT_DEFINED rather than null.
            groupId = json.optString("groupId", "NOT_DEFINED");
            long next = json.optLong("next", 0);
            seq = json.optString("seq", null);
            JSONArray jsonResults;
            JSONArray itemDynamicTexts = json.optJSONArray("dyTxts");
            String lSrc = json.optString("lSrc", null);
            eventTitle = json.optString("evtTitle", null);
            eventMeta = Model.fromJson(NetworkCommon.EvtMeta.class,json.optString("evtMeta"));
            dynamicTextTags = Model.parseList(DynamicTextTag.class, itemDynamicTexts);
            // getJSONArray throws when results is absent, so fields set above, such as groupId and
            // eventTitle, keep their values while the catch block resets only totalSize and
            // results.
            jsonResults = json.getJSONArray("results");
            Log.d("Success on getting result; totalSize: ", totalSize);
            results = Model.parseList(classT, jsonResults);
            if (PostBase.class.isAssignableFrom(classT) && !CollectionUtils.isEmpty(dynamicTextTags)) {
                // One map instance is assigned to every post, so a change to it is seen by all
                // posts in this result.
                Map<String, String> valueMap = DynamicTextTag.toValueMap(dynamicTextTags);
                for (T item : results) {
                    PostBase postBase = (PostBase) item;
                    if (postBase != null && postBase.tags != null) {
                        postBase.tags.dynamicTextMap = valueMap;
                    }
                }
            }
        } catch(Exception e) {
            Log.e(e);
            totalSize = 0;
            results = new ArrayList<>();
        }
    }
}
