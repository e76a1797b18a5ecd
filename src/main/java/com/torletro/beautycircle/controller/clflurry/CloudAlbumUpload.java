/*
 * Reports a "BC_CloudAlbum_Upload" event with the operation, the file type and version "2". For
 * photos it also sends a photo type.
 */
package com.torletro.beautycircle.controller.clflurry;

import app.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class CloudAlbumUpload extends AnalyticsEvent {
    public CloudAlbumUpload(String operation, String photo_type, String fileType) {
        super("BC_CloudAlbum_Upload");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation);
        // Only "photo" uploads carry photo_type, and the key is put even when photo_type is null;
        // other file types never get it.
        if("photo".equals(fileType))
            params.put("photo_type",photo_type);
        params.put("ver","2");
        params.put("file_type",fileType);
        setParams(params);
        addCommonParamsAndReport();
    }
}
