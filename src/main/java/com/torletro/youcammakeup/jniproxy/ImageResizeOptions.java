package com.torletro.youcammakeup.jniproxy;

/**
 * Out-parameter of ImageCodec.decodeFileStubWithTag: the thumbnails found in the file.
 */
public class ImageResizeOptions {
    private final ThumbnailPropertyVector thumbnailProperties = new ThumbnailPropertyVector();

    public ThumbnailPropertyVector getThumbnailProperties() {
        return thumbnailProperties;
    }
}
