/*
 * Reads one download-result JSON object into a guid, download URI, file size and status code,
 * which are then exposed through getters.
 */
package com.renvivel.ycf.funcam;

import java.net.URI;

import org.json.JSONObject;

public class DownloadInfo {
    private String guid;
    private URI downloadUri;
    private long downloadSize;
    private int statusCode;

    private DownloadInfo() {
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public URI getDownloadUri() {
        return downloadUri;
    }

    public String getGuid() {
        return guid;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * A missing key gives "" for the URL, 0 for the size and -1 for the status code. Malformed URL
     * text makes URI.create throw IllegalArgumentException.
     */
    public DownloadInfo(JSONObject resultJson) {
        this.guid = resultJson.optString("guid");
        this.downloadUri = URI.create(resultJson.optString("downloadURL"));
        this.downloadSize = resultJson.optLong("downloadFileSize", 0L);
        this.statusCode = resultJson.optInt("statusCode", -1);
    }
}
