package com.pf.ymk.model;

import java.util.Locale;

/**
 * Small value types of makeup data shared with the makeup engine's templates.
 */
public final class YMKPrimitiveData {
    private YMKPrimitiveData() {
    }

    public static final class LipstickStyle {
        private LipstickStyle() {
        }

        /**
         * How a lipstick shade is drawn. A shade whose name carries the word "soft" is drawn with
         * soft (blurred) lip edges; every other shade, "NULL" included, with normal edges.
         */
        public enum Style {
            NORMAL(false),
            SOFT(true);

            private final boolean soft;

            Style(boolean soft) {
                this.soft = soft;
            }

            public boolean isSoft() {
                return soft;
            }

            public static Style parse(String shadeName) {
                if (shadeName != null && shadeName.toLowerCase(Locale.US).contains("soft")) {
                    return SOFT;
                }
                return NORMAL;
            }
        }
    }

    /**
     * How a face-art pattern may be applied, as its template's supported-mode value says: a
     * "shape" pattern is a mask filled with the chosen colour, an "image" pattern is drawn with
     * its own colours. An empty or unknown value counts as an image.
     */
    public enum TextureSupportedMode {
        IMAGE("image", false),
        SHAPE("shape", true);

        private final String value;
        private final boolean shape;

        TextureSupportedMode(String value, boolean shape) {
            this.value = value;
            this.shape = shape;
        }

        public boolean isShape() {
            return shape;
        }

        public static TextureSupportedMode fromValue(String value) {
            for (TextureSupportedMode mode : values()) {
                if (mode.value.equalsIgnoreCase(value)) {
                    return mode;
                }
            }
            return IMAGE;
        }
    }
}
