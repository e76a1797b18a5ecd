package com.renvivel.ycf.setting;

import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;

/**
 * The photo quality setting (preference "PHOTO_QUALITY", stored as the constant's name). Only
 * UltraHigh edits at full source size; then stored photos (ids 0 and up) and the camera's
 * buffers (-7, -8, -9) are high-quality images, other temporary ids are not.
 */
public enum PhotoQuality {
    Normal(R.string.setting_photo_quality_normal),
    High(R.string.setting_photo_quality_high),
    UltraHigh(R.string.setting_photo_quality_ultra_high);

    public static final PhotoQuality DEFAULT = High;

    private static final String PREFERENCE_KEY = "PHOTO_QUALITY";

    private final int labelResId;

    PhotoQuality(int labelResId) {
        this.labelResId = labelResId;
    }

    public int getLabelResId() {
        return labelResId;
    }

    /** The qualities the setting offers, in order. */
    public static PhotoQuality[] supportedValues() {
        return values();
    }

    /** The stored setting; DEFAULT when unset or unknown. */
    public static PhotoQuality fromPreference() {
        String value = PreferenceHelper.getString(PREFERENCE_KEY, DEFAULT.toString());
        for (PhotoQuality quality : values()) {
            if (quality.toString().equals(value)) {
                return quality;
            }
        }
        return DEFAULT;
    }

    /** Whether the edit session of this source is a stored photo edited at UltraHigh. */
    public static boolean isSessionHighQuality(long sessionId) {
        return sessionId >= 0 && fromPreference() == UltraHigh;
    }

    /** Whether this image is edited at full source size: a stored photo or a camera buffer at UltraHigh. */
    public static boolean isHighQuality(long imageId) {
        boolean cameraBuffer = imageId == -7L || imageId == -8L || imageId == -9L;
        return (imageId >= 0 || cameraBuffer) && fromPreference() == UltraHigh;
    }
}
