/*
 * Plain Java holder for image width, height, format and orientation. ImageCodec.readMetadata fills
 * it through the sink setters and the package-private fields.
 */
package com.torletro.youcammakeup.jniproxy;

@Deprecated
public final class ImageInfo implements ImageDimensionSink {

    @Override
    public void setHeight(long height) {
        this.height = height;
    }

    @Override
    public void setWidth(long width) {
        this.width = width;
    }

    public UIImageFormat getFormat() {
        return format;
    }

    public UIImageOrientation getOrientation() {
        return orientation;
    }

    private long height;
    private long width;
    /**
     * Stays ImageRotate0 unless an EXIF orientation is read and mapped successfully.
     */
    UIImageOrientation orientation = UIImageOrientation.ImageRotate0;
    UIImageFormat format = UIImageFormat.FORMAT_UNKNOWN;

    public long getHeight() {
        return height;
    }

    public long getWidth() {
        return width;
    }
}
