package com.torletro.youcammakeup.jniproxy;

/**
 * Out-parameter of ImageCodec.readOrientation: the codec fills the ImageInfo, and getMetadata
 * gives the same values as an ImageMetadata.
 */
public class ImageInfoHolder {
    private final ImageInfo imageInfo = new ImageInfo();

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public ImageMetadata getMetadata() {
        return new ImageMetadata(imageInfo.getWidth(), imageInfo.getHeight(), imageInfo.getOrientation());
    }
}
