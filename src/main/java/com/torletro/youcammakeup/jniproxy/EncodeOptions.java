package com.torletro.youcammakeup.jniproxy;

/**
 * Encode option: the file format and the quality (0-100, used by JPEG).
 */
public class EncodeOptions {
    private UIImageFormat format = UIImageFormat.FORMAT_JPEG;
    private int quality = 100;

    public EncodeOptions() {
    }

    public EncodeOptions(UIImageFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    public UIImageFormat getFormat() {
        return format;
    }

    public int getQuality() {
        return quality;
    }
}
