/*
 * Builds per-frame parameter snapshots for the live camera from the shared LiveSettingCtrl state.
 * EyebrowParams reads whether the eyebrow mode is on, then its color, hidden intensity and
 * pattern, and resolves the pattern either from a previous snapshot or through UIDataType.
 * FaceParams holds face-reshape and eye-enlarge switches with their intensities.
 */
package com.renvivel.ycf.funcam;

import com.renvivel.ycf.template.BeautyMode;
import com.renvivel.ycf.template.UIDataType;

public enum LiveParameters {
    /**
     * No constants are declared, so the enum only groups the nested parameter classes.
     */
    ;

    public static final class EyebrowParams {
        public int getColor() {
            return color;
        }
        public int getIntensity() {
            return intensity;
        }

        /**
         * Zero color, zero intensity and an empty pattern; a disabled eyebrow mode produces the
         * same values.
         */
        public static final EyebrowParams DEFAULT = new EyebrowParams();
        private final int color, intensity;

        private final UIDataType.Pattern eyebrowStyle;

        private EyebrowParams() {
            this.color = 0;
            this.intensity = 0;
            this.eyebrowStyle = UIDataType.Pattern.EMPTY;

        }

        /**
         * When the mode is on, the pattern GUID is compared with the previous snapshot's pattern
         * so a matching pattern is reused without another lookup; an unknown GUID falls back to
         * the empty pattern.
         */
        EyebrowParams(EyebrowParams defaultValue) {
            LiveSettingCtrl ctrl = LiveSettingCtrl.INSTANCE;
            if (ctrl.isModeEnabled(BeautyMode.EYE_BROW)) {
                this.color = toColorValue(ctrl.getMakeupColor(BeautyMode.EYE_BROW));
                this.intensity = ctrl.getHiddenIntensity();

                String eyebrowGuid = ctrl.getPatternGuid(BeautyMode.EYE_BROW);
                if (defaultValue.eyebrowStyle.getPatternId().equals(eyebrowGuid)) {
                    eyebrowStyle = defaultValue.eyebrowStyle;
                } else {
                    UIDataType.Pattern eyebrowPattern = UIDataType.getInstance().getPattern(eyebrowGuid);
                    eyebrowStyle = eyebrowPattern == null ? UIDataType.Pattern.EMPTY : eyebrowPattern;
                }
            } else {
                this.color = 0;
                this.intensity = 0;
                this.eyebrowStyle = UIDataType.Pattern.EMPTY;
            }
        }

        public static int toColorValue(UIDataType.HairDyeColor color) {
            com.pf.common.check.NullChecks.requireNonNull(color, "eyebrow color is null");
            // A stored color value of -1 is replaced by the original eyebrow mode's default color
            // intensity; any other value passes through unchanged.
            return color.getColorValue() == -1 ? UIDataType.EyebrowMode.ORIGINAL.getDefaultColorIntensity() : color.getColorValue();
        }
    }

    @keep.annotation.KeepMembers
    public static class FaceParams {
        /**
         * Shared instance with both features off and both intensities at 50.
         */
        public static final FaceParams NULL = new FaceParams();

        boolean is_face_reshape_enabled = false;
        int face_reshape_intensity = 50;
        boolean is_enlarge_eye_enabled = false;
        int enlarge_eye_intensity = 50;

        FaceParams() {
        }
    }

}
