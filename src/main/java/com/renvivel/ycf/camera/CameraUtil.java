package com.renvivel.ycf.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.renvivel.ycf.funcam.CameraUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Camera helpers of the photo camera. The camera ids, facings and rotations it shares with the fun
 * cam come from {@link CameraUtils}; this class adds the preview and picture size choice, the
 * capability checks of a camera's parameters and the preview buffer size.
 */
public final class CameraUtil extends CameraUtils {
    /**
     * Set on devices whose front sensor reports frames upside down, so the software detector
     * turns its face rects by another 180 degrees.
     */
    public static boolean isOrientationReversed = false;

    // longest side of the preview when low quality is asked for
    private static final int LOW_QUALITY_PREVIEW_MAX = 640;
    // longest side of the preview otherwise; larger previews cost too much for the live filters
    private static final int HIGH_QUALITY_PREVIEW_MAX = 1920;
    private static final float RATIO_TOLERANCE = 0.05F;

    private CameraUtil() {
    }

    public static Camera.CameraInfo getCameraInfo(int cameraId) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    public static boolean isVideoSupported() {
        return Video.isSupported();
    }

    public static void setParameters(Camera camera, Camera.Parameters parameters) {
        camera.setParameters(parameters);
    }

    /**
     * The size of one NV21 preview frame, the size of each callback buffer.
     */
    public static int getPreviewBufferSize(Camera.Size size) {
        return size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
    }

    public static boolean isAutoFocusSupported(Camera.Parameters parameters) {
        return hasFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public static boolean isContinuousPictureFocusSupported(Camera.Parameters parameters) {
        return hasFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    public static boolean isContinuousVideoFocusSupported(Camera.Parameters parameters) {
        return hasFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    private static boolean hasFocusMode(Camera.Parameters parameters, String mode) {
        final List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && modes.contains(mode);
    }

    /**
     * A flash is usable when it offers more than "off" and can be turned on.
     */
    public static boolean isFlashSupported(Camera.Parameters parameters) {
        final List<String> modes = parameters.getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON)
                && modes.contains(Camera.Parameters.FLASH_MODE_OFF);
    }

    public static boolean supportsExposureCompensation(Camera.Parameters parameters) {
        return parameters.getMaxExposureCompensation() != 0 || parameters.getMinExposureCompensation() != 0;
    }

    public static boolean supportsMeteringArea(Camera.Parameters parameters) {
        return parameters.getMaxNumMeteringAreas() > 0;
    }

    /**
     * Picks the largest preview within the quality bound, then the largest picture of the same
     * aspect ratio (the largest picture when none matches).
     */
    public static void setSizes(Camera.Parameters parameters, boolean facingBack, boolean highQuality) {
        final int maxSide = highQuality ? HIGH_QUALITY_PREVIEW_MAX : LOW_QUALITY_PREVIEW_MAX;
        final Camera.Size preview = largest(parameters.getSupportedPreviewSizes(), maxSide, 0F);
        if (preview != null) {
            parameters.setPreviewSize(preview.width, preview.height);
        }
        adjustPictureSize(parameters, facingBack, parameters.getPreviewSize());
    }

    /**
     * Like setSizes, but both sizes must have the given long/short ratio when the camera offers
     * one; otherwise the high quality choice is made.
     */
    public static void setSizesForRatio(Camera.Parameters parameters, boolean facingBack, float ratio) {
        final Camera.Size preview = largest(parameters.getSupportedPreviewSizes(), HIGH_QUALITY_PREVIEW_MAX, ratio);
        if (preview == null) {
            setSizes(parameters, facingBack, true);
            return;
        }
        parameters.setPreviewSize(preview.width, preview.height);
        adjustPictureSize(parameters, facingBack, preview);
    }

    /**
     * Sets the largest picture size with the preview's aspect ratio, or the largest one when no
     * picture size matches.
     */
    public static void adjustPictureSize(Camera.Parameters parameters, boolean facingBack, Camera.Size previewSize) {
        final List<Camera.Size> pictures = parameters.getSupportedPictureSizes();
        if (pictures == null || pictures.isEmpty()) {
            return;
        }
        Camera.Size picture = previewSize != null ? largest(pictures, Integer.MAX_VALUE, ratioOf(previewSize)) : null;
        if (picture == null) {
            picture = largest(pictures, Integer.MAX_VALUE, 0F);
        }
        parameters.setPictureSize(picture.width, picture.height);
    }

    /**
     * The largest size whose longer side is at most maxSide and, for a ratio above 0, whose
     * long/short ratio is within RATIO_TOLERANCE of it; null when none fits.
     */
    private static Camera.Size largest(List<Camera.Size> sizes, int maxSide, float ratio) {
        if (sizes == null) {
            return null;
        }
        final List<Camera.Size> sorted = new ArrayList<>(sizes);
        Collections.sort(sorted, SIZE_COMPARATOR);
        for (Camera.Size size : sorted) {
            if (Math.max(size.width, size.height) > maxSide) {
                continue;
            }
            if (ratio > 0F && Math.abs(ratioOf(size) - ratio) > RATIO_TOLERANCE) {
                continue;
            }
            return size;
        }
        return null;
    }

    private static float ratioOf(Camera.Size size) {
        final int longSide = Math.max(size.width, size.height);
        final int shortSide = Math.max(1, Math.min(size.width, size.height));
        return (float) longSide / shortSide;
    }

    /**
     * "mm:ss" for a duration in milliseconds, "h:mm:ss" from one hour on.
     */
    public static String formatTime(long millisecond) {
        final long totalSeconds = Math.max(0L, millisecond) / 1000L;
        final long hours = totalSeconds / 3600L;
        final long minutes = totalSeconds / 60L % 60L;
        final long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
