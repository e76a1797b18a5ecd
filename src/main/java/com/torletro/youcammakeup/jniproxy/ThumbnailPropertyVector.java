package com.torletro.youcammakeup.jniproxy;

import java.util.ArrayList;

/**
 * The embedded thumbnails of an image file, each described by its ImageMetadata.
 */
public class ThumbnailPropertyVector {
    private final ArrayList<ImageMetadata> items = new ArrayList<>();

    public int size() {
        return items.size();
    }

    public ImageMetadata get(int index) {
        return items.get(index);
    }

    public void add(ImageMetadata item) {
        items.add(item);
    }
}
