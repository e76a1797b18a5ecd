/*
 * Reads the required maxId and lastModified numbers from a JSON object; a missing or non-numeric
 * field throws JSONException from the constructor.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.task;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxIdInfo {
    private final long lastModified;
    private final long maxId;

    public MaxIdInfo(JSONObject json) throws JSONException {
        this.maxId = json.getLong("maxId");
        this.lastModified = json.getLong("lastModified");
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getMaxId() {
        return maxId;
    }
}
