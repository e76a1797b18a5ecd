package com.renvivel.ycf.database.catalog.notice;

import java.sql.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notice of the getNotices answer: its id, the feature it tells of with a longer description,
 * its publish date, and an optional action (button label and the URL it opens). The JSON object is
 * kept as it came, which is what the NoticeCache table stores as JsonString.
 */
public class Notice {
    private final JSONObject json;
    private final long id;
    private final String feature;
    private final String description;
    private final Date date;
    private final String actionName;
    private final String actionUrl;

    /** Throws JSONException when the id, feature or publish date is missing. */
    public Notice(JSONObject json) throws JSONException {
        this.json = json;
        this.id = json.getLong("nid");
        this.feature = json.getString("feature");
        this.description = json.optString("description", "");
        // Milliseconds since the epoch; shown as yyyy-mm-dd.
        this.date = new Date(json.getLong("publishDate"));
        this.actionName = json.optString("actionName", "");
        this.actionUrl = json.optString("actionUrl", "");
    }

    public long getId() {
        return id;
    }

    public String getFeature() {
        return feature;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }

    public String getActionName() {
        return actionName;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public JSONObject getJson() {
        return json;
    }
}
