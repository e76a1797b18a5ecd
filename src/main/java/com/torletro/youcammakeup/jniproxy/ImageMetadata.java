package com.torletro.youcammakeup.jniproxy;

/**
 * Size and orientation of an image file, as read from its header.
 */
public class ImageMetadata {
    private final long width;
    private final long height;
    private final UIImageOrientation orientation;

    public ImageMetadata(long width, long height, UIImageOrientation orientation) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public UIImageOrientation getNOrientation() {
        return orientation;
    }
}
