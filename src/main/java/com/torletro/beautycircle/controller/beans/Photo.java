package com.torletro.beautycircle.controller.beans;

/**
 * A photo or video of the device's media store, as the photo picker lists it: its file path,
 * when it was added, and whether it is a video. MediaFolderLoader fills it.
 */
public class Photo {
    private final String path;
    private Long timeStamp;
    private boolean video;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** A stable id of the photo (from its path), for the picker's list. */
    public long getId() {
        return path != null ? path.hashCode() : 0L;
    }

    /** When the file was last modified (the media store's date-modified column). */
    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
