/*
 * Parses a status reply body into template, collage, frame, SKU and notice data that can be looked
 * up by category. The constructor reads the base fields. For an OK reply it walks
 * templateStatus.contentStatus into a map keyed by category and collage type. It reads optional
 * collageStatus, frameStatus and ymkStatus.skuStatus sections plus a required noticeStatus.
 * Getters answer from these fields, returning null or -1 when the data is absent.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.typemetadata.TypeMetadata;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A status response that contains status of templates, YMK items and notices.
 */
public final class StatusResponse extends BaseResponse {

    private static final String TAG = "GetStatusResponse";

    /**
     * Keyed by a TemplateFilter of category and collage type; a later entry with the same key
     * replaces an earlier one. Null for non-OK replies.
     */
    private final Map<TemplateFilter, CategoryInfo> templateStatuses;
    private TemplateCategoryStatus collageStatus;
    private TemplateCategoryStatus frameStatus;
    private final List<TypeMetadata> skuStatuses;
    private MaxIdInfo noticeStatus;
    private JSONArray skuArray;

    StatusResponse(String responseString) throws JSONException {
        super(responseString);

        // A non-OK reply keeps only the base fields; collageStatus, frameStatus and skuArray also
        // stay null.
        if (status != NetworkManager.ResponseStatus.OK) {
            templateStatuses = null;
            skuStatuses = null;
            noticeStatus = null;
            return;
        }

        JSONObject jsonRoot = rawJSON;
        // templateStatus, its contentStatus array, ymkStatus and noticeStatus are required: a
        // missing one throws JSONException out of the constructor.
        JSONObject templateStatus = jsonRoot.getJSONObject("templateStatus");
        JSONArray contentStatus = templateStatus.getJSONArray("contentStatus");
        JSONObject ymkStatus = jsonRoot.getJSONObject("ymkStatus");

        // count for looping
        final int cs_length = contentStatus.length();

        // parse json for "Template" category
        templateStatuses = new HashMap<>();
        for (int i = 0; i < cs_length; i++) {
            // A malformed entry is logged and skipped, so the other categories still load.
            try {
                // parse jsonobject
                final CategoryInfo info = new CategoryInfo(contentStatus.getJSONObject(i));

                // put info into map
                templateStatuses.put(new TemplateFilter(info.getType(), info.getCollageType()), info);

            } catch (Exception e) {
                Log.e(TAG, "TEMPLATE_STATUS", e);
            }
        }

        // Collage status
        if (templateStatus.has("collageStatus")) {
            final JSONObject jsonTemplateCategory = templateStatus.getJSONObject("collageStatus");
            try {
                collageStatus = new TemplateCategoryStatus(jsonTemplateCategory);
            } catch (Exception e) {
                Log.e(TAG, "COLLAGE_STATUS", e);
                collageStatus = null;
            }
        }

        // Frame status
        if (templateStatus.has("frameStatus")) {
            final JSONObject jsonTemplateCategory = templateStatus.getJSONObject("frameStatus");
            try {
                frameStatus = new TemplateCategoryStatus(jsonTemplateCategory);
            } catch (Exception e) {
                Log.e(TAG, "FRAME_STATUS", e);
                frameStatus = null;
            }
        }

        // parsing YMK skuStatus
        if (ymkStatus.has("skuStatus")) {
            // Unlike template entries, a SKU entry that is not a JSON object makes getJSONObject
            // throw out of the constructor, failing the whole parse.
            skuArray = ymkStatus.getJSONArray("skuStatus");

            // parse json for YMK skuStatus
            final int sku_length = skuArray.length();
            skuStatuses = new ArrayList<>(sku_length);
            for (int i = 0; i < sku_length; ++i) {
                skuStatuses.add(new TypeMetadata(skuArray.getJSONObject(i)));
            }
        } else {
            skuStatuses = null;
        }

        // parsing notice status
        final JSONObject n_status = jsonRoot.getJSONObject("noticeStatus");
        try {
            noticeStatus = new MaxIdInfo(n_status);
        } catch (Exception e) {
            Log.e(TAG, "NOTICE_STATUS", e);
            noticeStatus = null;
        }
    }

    /**
     * Only COLLAGES and FRAMES have a category status; any other category, or a missing or
     * unparsable section, gives null.
     */
    public TemplateCategoryStatus getCategoryStatus(CategoryType category) {

        if (category == CategoryType.COLLAGES)
            return collageStatus;

        if (category == CategoryType.FRAMES)
            return frameStatus;

        return null;
    }

    public long getCollageVersion() {

        long modernVersion = -1;
        final TemplateFilter modernKey = new TemplateFilter(CategoryType.COLLAGES, CollageType.MODERN);
        if (templateStatuses != null && templateStatuses.containsKey(modernKey)) {
            modernVersion = templateStatuses.get(modernKey).getMaxTid();
        }

        long classicVersion = -1;
        final TemplateFilter classicKey = new TemplateFilter(CategoryType.COLLAGES, CollageType.CLASSIC);
        if (templateStatuses != null && templateStatuses.containsKey(classicKey)) {
            classicVersion = templateStatuses.get(classicKey).getMaxTid();
        }

        // Returns the larger max tid of the modern and classic collage entries, or -1 if neither
        // exists; for example, modern 12 and classic 15 give 15.
        return modernVersion <= classicVersion ? classicVersion : modernVersion;
    }

    public long getNoticeVersion() {
        return noticeStatus != null ? noticeStatus.getMaxId() : -1L;
    }

    public long getCategoryVersion(CategoryType category) {
        // Looks up only the CollageType.NONE entry, so collage entries split by type are not found
        // here; getCollageVersion covers those.
        CategoryInfo categoryInfo = getTemplateStatus(category, CollageType.NONE);
        return categoryInfo != null ? categoryInfo.getMaxTid() : -1L;
    }

    public MaxIdInfo getNoticeStatus() {
        return noticeStatus;
    }

    public JSONArray getSkuArray() {
        return skuArray;
    }

    public List<TypeMetadata> getSkuStatuses() {
        return skuStatuses;
    }

    /**
     * Get the status of the given category and collage type.
     *
     * @return Found status or null if there's no information found.
     */
    public CategoryInfo getTemplateStatus(CategoryType category, CollageType type) {

        final TemplateFilter key = new TemplateFilter(category, type);
        if (templateStatuses != null && templateStatuses.containsKey(key)) {
            return templateStatuses.get(key);
        }

        return null;
    }
}
