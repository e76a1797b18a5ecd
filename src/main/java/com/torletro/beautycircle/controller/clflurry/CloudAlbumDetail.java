/*
 * Reports a "BC_CloudAlbum_Detail" event, adding keys only when their values apply.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * pageType, item_guid could be null
 */
public class CloudAlbumDetail extends AnalyticsEvent {
    public CloudAlbumDetail(String operation, String pageType, String item_guid, String fileType) {
        super("BC_CloudAlbum_Detail");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        // page_type is sent only for photo files that have one; every other file type drops it,
        // even when pageType is given.
        if("photo".equals(fileType)) {
            if (pageType != null) {
                params.put("page_type", pageType);
            }
        }
        // Omitted rather than sent as null when no item guid is known.
        if (item_guid != null)
            params.put("item_guid",item_guid);
        params.put("ver","2");
        // file_type is put even when null, so a null fileType also skips the page_type branch
        // above.
        params.put("file_type",fileType);
		setParams(params);
        addCommonParamsAndReport();
    }
}
