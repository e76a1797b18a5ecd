package com.renvivel.ycf.utility;

import com.renvivel.ycf.funcam.CameraUtils;

/**
 * What the camera's face features may use on this device. Low-end devices (CameraUtils: low RAM)
 * keep the software face tracking, the GPU exposure filter and eye-blink detection off, lock
 * focus and exposure while shooting, and record video at a smaller size.
 */
public final class FaceDetectUtil {
    private static final EncodingSize LOW_END_ENCODING_SIZE = new EncodingSize(640, 480);

    private FaceDetectUtil() {
    }

    /** A video encoding size in pixels. */
    public static final class EncodingSize {
        public final int width;
        public final int height;

        public EncodingSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    public static boolean isLowEndDevice() {
        return CameraUtils.isLowEndDevice();
    }

    /** Whether the software face tracking of the live camera runs. */
    public static boolean isEnabled() {
        return !isLowEndDevice();
    }

    /**
     * Whether the camera's own (hardware) face detection must not be used: it is only used where
     * the software face tracking does not run.
     */
    public static boolean isFaceDetectionBlocked(boolean facingBack) {
        return isEnabled();
    }

    /** The size recorded videos are encoded at; null lets the recorder pick its default. */
    public static EncodingSize getEncodingSize() {
        return isLowEndDevice() ? LOW_END_ENCODING_SIZE : null;
    }
}
