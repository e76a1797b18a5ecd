package com.torletro.you.pages.photoimport;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One picked photo, or one photo album (then count is the number of its photos and the path is
 * its cover): its album, media id, file path, source URI, file name, orientation, the extra info
 * sent along with it, and whether it is selected in the grid.
 */
public class ImageItem implements Serializable {
    private String albumId;
    private long mediaId;
    private String path;
    private String imageSource;
    private String fileName;
    private int count;
    private int orientation;
    private String extraInfo;
    private boolean selected;

    public ImageItem(String albumId, long mediaId, String path, String imageSource, String fileName, int count, int orientation, String extraInfo) {
        this.albumId = albumId;
        this.mediaId = mediaId;
        this.path = path;
        this.imageSource = imageSource;
        this.fileName = fileName;
        this.count = count;
        this.orientation = orientation;
        this.extraInfo = extraInfo;
    }

    /** Reads what toJson wrote. */
    public ImageItem(JSONObject json) {
        this(json.optString("albumId", null), json.optLong("mediaId"), json.optString("path", null),
                json.optString("imageSource", null), json.optString("fileName", null), json.optInt("count"),
                json.optInt("orientation", -1), json.optString("extraInfo", null));
        selected = json.optBoolean("selected");
    }

    public String getAlbumId() {
        return albumId;
    }

    public long getMediaId() {
        return mediaId;
    }

    /** The file of the photo (or the album cover to show): its path, else its source. */
    public String getFilePath() {
        return path != null && !path.isEmpty() ? path : imageSource;
    }

    /** What the grid loads the thumbnail from: the source URI, else the path. */
    public String getImageSource() {
        return imageSource != null && !imageSource.isEmpty() ? imageSource : path;
    }

    public String getName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getCount() {
        return count;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public JSONObject toJsonObject() {
        try {
            JSONObject json = new JSONObject();
            json.put("albumId", albumId);
            json.put("mediaId", mediaId);
            json.put("path", path);
            json.put("imageSource", imageSource);
            json.put("fileName", fileName);
            json.put("count", count);
            json.put("orientation", orientation);
            json.put("extraInfo", extraInfo);
            json.put("selected", selected);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toJson() {
        return toJsonObject().toString();
    }
}
