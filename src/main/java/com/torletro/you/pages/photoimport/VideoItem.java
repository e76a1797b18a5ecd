package com.torletro.you.pages.photoimport;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One local video, or one video album (then count is the number of its videos and the path is its
 * cover): album, media store id, file path, URI, thumbnail, display name, duration (ms), size
 * (bytes), selection, and frame size.
 */
public class VideoItem implements Serializable {
    private String albumId;
    private long videoId;
    private String path;
    private String uri;
    private String thumbnailPath;
    private String displayName;
    private long duration;
    private long size;
    private boolean selected;
    private int width;
    private int height;
    private int count;

    public VideoItem(String albumId, long videoId, String path, String uri, String thumbnailPath, String displayName,
                     long duration, long size, boolean selected, int width, int height) {
        this.albumId = albumId;
        this.videoId = videoId;
        this.path = path;
        this.uri = uri;
        this.thumbnailPath = thumbnailPath;
        this.displayName = displayName;
        this.duration = duration;
        this.size = size;
        this.selected = selected;
        this.width = width;
        this.height = height;
    }

    /** Reads what toJson wrote. */
    public VideoItem(JSONObject json) {
        this(json.optString("albumId", null), json.optLong("videoId"), json.optString("path", null),
                json.optString("uri", null), json.optString("thumbnailPath", null), json.optString("displayName", null),
                json.optLong("duration"), json.optLong("size"), json.optBoolean("selected"),
                json.optInt("width"), json.optInt("height"));
        count = json.optInt("count");
    }

    public String getAlbumId() {
        return albumId;
    }

    public long getVideoId() {
        return videoId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The file to play: the path, else the URI. */
    public String getFilePath() {
        return path != null && !path.isEmpty() ? path : uri;
    }

    public String getUri() {
        return uri;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setName(String name) {
        this.displayName = name;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    /** Whether the media store gave the video's duration and file size. */
    public boolean hasMetadata() {
        return duration > 0 && size > 0;
    }

    /**
     * Whether the server has to convert the video before it can be played in the chat: videos that
     * are not MP4 files are sent as they are and converted there.
     */
    public boolean needsTranscode() {
        String file = getFilePath();
        return file != null && !file.toLowerCase(java.util.Locale.US).endsWith(".mp4");
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("albumId", albumId);
            json.put("videoId", videoId);
            json.put("path", path);
            json.put("uri", uri);
            json.put("thumbnailPath", thumbnailPath);
            json.put("displayName", displayName);
            json.put("duration", duration);
            json.put("size", size);
            json.put("selected", selected);
            json.put("width", width);
            json.put("height", height);
            json.put("count", count);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
