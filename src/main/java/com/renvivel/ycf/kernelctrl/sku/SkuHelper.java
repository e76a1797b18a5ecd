package com.renvivel.ycf.kernelctrl.sku;

import com.renvivel.ycf.database.typemetadata.PresetSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SKU values shared by the makeup holders and configs: the source of the built-in looks,
 * patterns and palettes, which no server SKU offers.
 */
public final class SkuHelper {
    /** Id of the built-in source; server SKUs have ids from 0 up. */
    public static final long DEFAULT_SKU_ID = -1L;
    public static final String DEFAULT_GUID = "default";
    public static final String DEFAULT_TYPE = "default";

    /** The built-in source: always offered (no start or end date). */
    public static final PresetSource DEFAULT_SOURCE = createDefaultSource();

    private SkuHelper() {
    }

    private static PresetSource createDefaultSource() {
        try {
            return new PresetSource(new JSONObject()
                    .put("skuId", DEFAULT_SKU_ID)
                    .put("skuGUID", DEFAULT_GUID)
                    .put("type", DEFAULT_TYPE));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isDefault(PresetSource source) {
        return source == null || source.getId() == DEFAULT_SKU_ID;
    }
}
