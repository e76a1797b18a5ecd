/*
 * Holds SKU presets both as a list and as a map from SKU id to preset. The no-argument constructor
 * starts both empty for callers that fill them in, such as a cache read. The JSON constructor
 * parses the "skus" array after the BaseResponse constructor, and a non-OK status leaves both
 * null.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.google.common.base.Joiner;
import com.renvivel.ycf.database.typemetadata.PresetSource;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GetSkusResponse extends BaseResponse {

    private List<PresetSource> skus;
    /**
     * Keyed by SKU id and filled only through putSku, never by JSON parsing.
     */
    private Map<Long, PresetSource> skuMap;

    public GetSkusResponse() {
        skus = new ArrayList<>();
        skuMap = new HashMap<>();
    }

    /**
     * A second put for the same id replaces the first.
     */
    public void putSku(long skuId, PresetSource presetSource) {
        skuMap.put(skuId, presetSource);
    }

    public Map<Long, PresetSource> getSkuMap() {
        return skuMap;
    }

    public Collection<PresetSource> getSkus() {
        return this.skus;
    }

    public void setSkus(List<PresetSource> skus) {
        this.skus = skus;
    }

    /**
     * Parses a GetSkusResponse instance from a JSON string.
     *
     * @param response The response as a JSON string.
     * @throws JSONException If JSON exception occured.
     */
    public GetSkusResponse(final String response) throws JSONException {
        super(response);
        if (status != NetworkManager.ResponseStatus.OK) {
            this.skus = null;
            this.skuMap = null;
            return;
        }

        // The map starts empty even on success; only later putSku calls fill it.
        this.skuMap = new HashMap<>();
        final JSONArray jSkuItems = rawJSON.getJSONArray("skus");
        final int size = jSkuItems.length();
        this.skus = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            try {
                final PresetSource sku = new PresetSource(jSkuItems.getJSONObject(i));
                this.skus.add(sku);
            } catch (final Exception e) {
                // A SKU that fails to parse is logged and dropped, so the list can be shorter than
                // the JSON array.
                Log.i("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(
                        "GetSkusResponse", "GetSkusResponse create sku metadata exception: " + e.getMessage())));
            }
        }

    }
}
