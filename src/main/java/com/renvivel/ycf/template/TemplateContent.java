package com.renvivel.ycf.template;

/**
 * The content of a makeup template as the template package's effects carry it.
 */
public final class TemplateContent {
    private TemplateContent() {
    }

    /** The data of one effect of a look. */
    public static final class EffectData {
        private EffectData() {
        }

        /** The range a color's intensity may take: from start to end in steps of step. */
        public static final class IntensityRange {
            private final int start;
            private final int end;
            private final int step;

            public IntensityRange(int start, int end, int step) {
                this.start = start;
                this.end = end;
                this.step = step;
            }

            public int getStart() {
                return start;
            }

            public int getEnd() {
                return end;
            }

            public int getStep() {
                return step;
            }

            @Override
            public String toString() {
                return "[" + start + ", " + end + "] step " + step;
            }
        }

        /** The SKU (product) an effect shows: its guid and its order among the SKU's items. */
        public static final class SkuInfo {
            private final String guid;
            private final int order;

            public SkuInfo(String guid, int order) {
                this.guid = guid;
                this.order = order;
            }

            public String getGuid() {
                return guid;
            }

            public int getOrder() {
                return order;
            }
        }
    }
}
