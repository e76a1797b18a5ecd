/*
 * Defines a callback that receives one face's BeautySettings and provides two shared
 * implementations. EyebrowState reads the eyebrow mode on each update and keeps the last resolved
 * Pattern2. It falls back to Pattern2.EMPTY when the mode is off or the name is unknown.
 * NullBeautyState ignores updates.
 */
package com.renvivel.ycf.funcam;

import com.renvivel.ycf.funcamdatabase.BeautyMode;
import com.renvivel.ycf.funcamdatabase.UIDataType;
import com.renvivel.ycf.funcamdatabase.UIDataType.Pattern2;
import com.renvivel.ycf.funcamdatabase.UIDataType.TintColor;
import com.pf.common.objects.ObjectHelper;

/**
 * Receives the beauty settings of a face.
 */
public interface BeautyStateListener {
    void update(BeautySettings settings);

    final class EyebrowState implements BeautyStateListener {

        /**
         * There is a single shared instance, so its cached pattern is shared by every caller,
         * whichever face's settings it is given.
         */
        public static final EyebrowState INSTANCE = new EyebrowState();
        private Pattern2 pattern;

        /**
         * A tint intensity of -1 is replaced by the ORIGINAL eyebrow mode's default, and any other
         * value is kept. For example, 30 stays 30.
         */
        private static int getEyebrowColorValue(TintColor eyebrowColor) {
            ObjectHelper.checkNotNullWithMessage(eyebrowColor, "eyebrow color is null");
            return eyebrowColor.getIntensity() != -1 ? eyebrowColor.getIntensity() : UIDataType.EyebrowMode.ORIGINAL.getDefaultColorIntensity();
        }

        private EyebrowState() {
            resetEyebrowMode();
        }

        private void resetEyebrowMode() {
            pattern = Pattern2.EMPTY;
        }

        @Override
        public void update(BeautySettings settings) {
            if (settings.isEnabled(BeautyMode.EYE_BROW)) {
                getEyebrowColorValue(settings.getFirstStyle(BeautyMode.EYE_BROW));
                settings.getFaceMode();
                String patternName = settings.getName(BeautyMode.EYE_BROW);
                // The pattern is looked up again only when the name changes. An unknown name
                // leaves Pattern2.EMPTY.
                if (!pattern.getPatternId().equals(patternName)) {
                    Pattern2 p = UIDataType.getInstance().getPattern(patternName);
                    pattern = p == null ? Pattern2.EMPTY : p;
                }
            } else {
                // With the mode off the cached pattern goes back to EMPTY, so the next enabled
                // update compares the name against EMPTY's pattern id.
                resetEyebrowMode();
            }
        }
    }

    /**
     * a null object pattern
     */
    @l.a.FieldsUsedByNative
    final class NullBeautyState implements BeautyStateListener {
        /**
         * A shared instance that does nothing, for places that need a listener.
         */
        public static final NullBeautyState NULL = new NullBeautyState();
        /** Enable Face Reshape flag */
        boolean is_face_reshape_enabled = false;
        /** Face Reshape intensity */
        int face_reshape_intensity = 50;
        /** Enable Enlarge Eye flag */
        boolean is_enlarge_eye_enabled = false;
        /** Enlarge Eye intensity */
        int enlarge_eye_intensity = 50;

        @Override
        public void update(BeautySettings settings) {
            // do nothing
        }

        NullBeautyState() {}
    }
}
