/*
 * Parses an item list reply into Item entries, each keeping a URI built from its url field. After
 * the BaseResponse constructor, a non-OK status leaves the list null. Otherwise each element of
 * "items" is parsed in order, and any element that fails is stored as null so indexes line up with
 * the JSON array.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetItemsResponse extends BaseResponse {

    public static class Item {
        private URI uri;

        /**
         * name and url must exist as strings, or getString throws JSONException. Only the URI is
         * kept.
         */
        public Item(final JSONObject jitem) throws JSONException {
            // Mandatory fields for Item:
            jitem.getString("name");
            final String urlString = jitem.getString("url");
            try {
                uri = URI.create(urlString);
            } catch (final Exception e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null")
                        .join(Arrays.asList("Failed to create URI: ", urlString)));
                uri = null;
            }
        }

        public URI getUri() {
            return this.uri;
        }

    }

    private Collection<Item> items;

    /**
     * Parses a GetItemsResponse instance from a JSON string.
     *
     * @param response The response as a JSON string.
     * @throws JSONException If JSON exception occured.
     */
    public GetItemsResponse(final String response) throws JSONException {
        super(response);
        if (status != NetworkManager.ResponseStatus.OK) {
            this.items = null;
            return;
        }

        // Throws JSONException when an OK reply has no "items" array.
        final JSONArray jItems = rawJSON.getJSONArray("items");
        final int cnt = jItems.length();
        this.items = new ArrayList<Item>(cnt);

        for (int i = 0; i < cnt; ++i) {

            try {
                final Item item = new Item(jItems.getJSONObject(i));
                this.items.add(item);
            } catch (final Exception e) {
                Log.i("BC_LOG", Joiner.on("").useForNull("null")
                        .join(Arrays.asList("Exception: ", e)));

                this.items.add(null);
            }
        }
    }

    /**
     * Returns null for a non-OK reply; for an OK reply the collection may contain null entries.
     */
    public Collection<Item> getItems() {
        return this.items;
    }

}
