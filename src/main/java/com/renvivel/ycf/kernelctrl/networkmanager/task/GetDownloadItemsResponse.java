/*
 * Reads a list of named download items, each with a url, file size and modification time, once
 * BaseResponse has confirmed an OK status; callers then fetch the whole list or one item's url by
 * name.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import android.net.Uri;

import com.renvivel.model.Model;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetDownloadItemsResponse extends BaseResponse {
    Response response;

    /**
     * On any status other than OK the items are never parsed, so response stays null and both
     * getters return null.
     */
    public GetDownloadItemsResponse(String json) {
        super(json);
        if (status != NetworkManager.ResponseStatus.OK) {
            return;
        }
        response = Model.fromJson(Response.class, this.rawJSON);
    }

    /**
     * Returns a read-only view, so callers cannot add or remove items in the parsed list.
     */
    public List<Response.Item> getItems() {
        return ((response != null) ? Collections.unmodifiableList(response.items)
                : null);
    }

    public static class Response extends Model {
        public String status;
        public ArrayList<Item> items;

        /**
         * Linear search returning the first item whose name equals the argument; items with a null
         * name are skipped, so a null argument never matches.
         */
        public Item findItem(String name) {
            if (this.items == null) {
                return null;
            }
            for (Item i : this.items) {
                if (i.name != null && i.name.equals(name)) {
                    return i;
                }
            }
            return null;
        }

        public static class Item extends Model {
            public String name;
            public Uri url;
            public long urlFileSize;
            public long lastModified;
        }
    }

    /**
     * Returns null when there is no parsed response, no matching item, or the item has no url.
     */
    public String getUrlByName(String name) {
        if (this.response == null) {
            return null;
        }
        final Response.Item result = this.response.findItem(name);
        return ((result != null && result.url != null) ? result.url.toString()
                : null);
    }
}
