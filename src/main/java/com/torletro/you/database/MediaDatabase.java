package com.torletro.you.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One uploaded medium (photo, video or voice) of a chat album as the media server describes it and
 * the media table stores it: ids, size, the original file and its thumbnail (server URL, local
 * copy, MD5), the update time and the description. Stored as its JSON.
 */
public class MediaDatabase {

    /** One file of a medium: where the server has it, where this device keeps it, its MD5. */
    public static class MediaInfo {
        public String url;
        public String localPath;
        public String md5;

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("url", url);
            json.put("localPath", localPath);
            json.put("md5", md5);
            return json;
        }

        static MediaInfo fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            MediaInfo info = new MediaInfo();
            info.url = json.optString("url", null);
            info.localPath = json.optString("localPath", null);
            info.md5 = json.optString("md5", null);
            return info;
        }

        MediaInfo copy() {
            MediaInfo info = new MediaInfo();
            info.url = url;
            info.localPath = localPath;
            info.md5 = md5;
            return info;
        }
    }

    private long mediaId;
    private String albumId;
    private String mediaType;
    private int width;
    private int height;
    private Date updateTime;
    private String description;
    private MediaInfo original = new MediaInfo();
    private MediaInfo thumb = new MediaInfo();

    public MediaDatabase() {
    }

    /** Reads a stored or server JSON object (see toJson). */
    public MediaDatabase(JSONObject json) {
        mediaId = json.optLong("mediaId");
        albumId = json.optString("albumId", null);
        mediaType = json.optString("mediaType", null);
        width = json.optInt("width");
        height = json.optInt("height");
        long time = json.optLong("updateTime");
        updateTime = time != 0 ? new Date(time) : null;
        description = json.optString("description", null);
        MediaInfo o = MediaInfo.fromJson(json.optJSONObject("original"));
        if (o != null) {
            original = o;
        }
        MediaInfo t = MediaInfo.fromJson(json.optJSONObject("thumbnail"));
        if (t != null) {
            thumb = t;
        }
    }

    /** Reads the server's answer of an upload into a medium of the album; null when unreadable. */
    public static MediaDatabase parse(String albumId, String json) {
        try {
            MediaDatabase media = new MediaDatabase(new JSONObject(json));
            if (media.albumId == null) {
                media.albumId = albumId;
            }
            return media;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** Same as parse(String, String), for an answer already read as JSON. */
    public static MediaDatabase parse(String albumId, JSONObject json) {
        return json != null ? parse(albumId, json.toString()) : null;
    }

    public long getMediaId() {
        return mediaId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /** The original file. */
    public MediaInfo getOriginal() {
        return original;
    }

    public MediaInfo getThumb() {
        return thumb;
    }

    /**
     * The medium as copied by the server into another album under a new id; the description goes
     * along only with the extras.
     */
    public MediaDatabase copyToAlbum(String albumId, long newMediaId, boolean includeExtras) {
        MediaDatabase copy = new MediaDatabase();
        copy.mediaId = newMediaId;
        copy.albumId = albumId;
        copy.mediaType = mediaType;
        copy.width = width;
        copy.height = height;
        copy.updateTime = updateTime;
        copy.description = includeExtras ? description : null;
        copy.original = original.copy();
        copy.thumb = thumb.copy();
        return copy;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("mediaId", mediaId);
            json.put("albumId", albumId);
            json.put("mediaType", mediaType);
            json.put("width", width);
            json.put("height", height);
            json.put("updateTime", updateTime != null ? updateTime.getTime() : 0L);
            json.put("description", description);
            json.put("original", original.toJson());
            json.put("thumbnail", thumb.toJson());
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
