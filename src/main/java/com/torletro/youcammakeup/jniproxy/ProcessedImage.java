package com.torletro.youcammakeup.jniproxy;

/**
 * A camera shot as the camera hands it to the auto-beautifier (StatusManager.setProcessedImage):
 * the decoded image and the orientation it was taken in. The image buffer stays owned by whoever
 * made it.
 */
public class ProcessedImage {
    private final ImageBuffer image;
    private final UIImageOrientation orientation;

    public ProcessedImage(ImageBuffer image, UIImageOrientation orientation) {
        this.image = image;
        this.orientation = orientation == null ? UIImageOrientation.ImageRotate0 : orientation;
    }
}
