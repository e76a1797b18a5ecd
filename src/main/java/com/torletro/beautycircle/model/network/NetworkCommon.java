package com.torletro.beautycircle.model.network;

import com.renvivel.model.Model;
import com.pf.common.utility.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Result shapes shared by several endpoints of the feed server.
 */
public class NetworkCommon {

    /** The "evtMeta" part of an event's post list: how the event page is drawn. */
    public static class EvtMeta extends Model {
        public String bgColor;
    }

    /**
     * A list answer read as "totalSize" and "results"; the items are kept in items. An answer that
     * cannot be read gives an empty list with totalSize 0.
     */
    public static class NetworkResult<T> {
        public Integer totalSize;
        public ArrayList<T> items;

        public NetworkResult(Class<T> itemClass, String json) {
            try {
                JSONObject object = new JSONObject(json);
                totalSize = object.optInt("totalSize", 0);
                JSONArray results = object.optJSONArray("results");
                items = results != null ? Model.parseList(itemClass, results) : new ArrayList<T>();
            } catch (Exception e) {
                Log.e("NetworkCommon", "unreadable list answer", e);
                totalSize = 0;
                items = new ArrayList<>();
            }
        }
    }

    /** A NetworkResult read from the request cache instead of the network. */
    public static class CachedResult<T> extends NetworkResult<T> {
        public CachedResult(Class<T> itemClass, String json) {
            super(itemClass, json);
        }
    }

    /** A page of a list, in the shape of ListResult. */
    public static class ListResult<T> extends com.torletro.beautycircle.model.network.ListResult<T> {
        public ListResult() {
        }

        public ListResult(Class<T> itemClass, String json) {
            super(itemClass, json);
        }
    }

    /**
     * A page of a list that the server pages by a token: next is the token of the following page
     * (null or "null" on the last page), requestId identifies the request for tracking.
     */
    public static class PagedResult<T> extends ListResult<T> {
        public String next;
        public String requestId;

        public PagedResult() {
        }

        public PagedResult(Class<T> itemClass, String json) {
            super(itemClass, json);
            try {
                JSONObject object = new JSONObject(json);
                next = object.optString("next", null);
                requestId = object.optString("requestId", null);
            } catch (Exception e) {
                Log.e("NetworkCommon", "unreadable paged answer", e);
            }
        }
    }
}
