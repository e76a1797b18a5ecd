/*
 * Loads the three lighting model strings from LiveVenus once and caches them for later calls.
 * loadLightingModel asks the native side to fill a vector and builds a LightingModel from elements
 * 0 to 2. LightingModelSnapshot is a separate immutable triple with a readable toString.
 */
package com.torletro.youcammakeup.core;

import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;

public final class LightingModelLoader {
    /**
     * Holds EMPTY until the first successful load; the check compares references, so only that
     * exact instance counts as not loaded.
     */
    private static LightingModel cachedModel = LightingModel.EMPTY;

    // Initializes LightingModelSnapshot together with this class
    static {
        LightingModelSnapshot empty = LightingModelSnapshot.EMPTY;
    }

    static LightingModel loadLightingModel(final LiveVenus venus) {

        if (cachedModel != LightingModel.EMPTY) {
            return cachedModel;
        }

        final UIFaceModelCacheVector lightingModels = new UIFaceModelCacheVector();
        // A false return throws and leaves the cache at EMPTY, so the next call tries again.
        if (!venus.getBadLightingModelVersion(lightingModels)) {
            throw new RuntimeException("GetBadLightingModelVersion failed.");
        }
        // Elements 0, 1 and 2 are read in the order back light, exposure, uneven light, and the
        // result is cached before it is returned.
        return cachedModel = new LightingModel(
                lightingModels.getElement(0),
                lightingModels.getElement(1),
                lightingModels.getElement(2));
    }

    public static final class LightingModel {
        final String backLight, exposure, unevenLight;

        LightingModel(final String backLight, final String exposure, final String unevenLight) {
            this.backLight = backLight;
            this.exposure = exposure;
            this.unevenLight = unevenLight;
        }

        public String getBackLight() {
            return backLight;
        }

        public String getExposure() {
            return exposure;
        }

        public String getUnevenLight() {
            return unevenLight;
        }

        /**
         * Placeholder with three empty strings; its identity, not its contents, marks the cache as
         * unfilled.
         */
        static final LightingModel EMPTY = new LightingModel("", "", "");
    }

    public static final class LightingModelSnapshot {
        final String backLight, exposure, unevenLight;

        public LightingModelSnapshot(final String backLight, final String exposure, final String unevenLight) {
            this.backLight = backLight;
            this.exposure = exposure;
            this.unevenLight = unevenLight;
        }

        @Override
        public String toString() {
            return "backLight: " + backLight + ", exposure: " + exposure + ", unevenLight: " + unevenLight;
        }

        static final LightingModelSnapshot EMPTY = new LightingModelSnapshot("", "", "");
    }
}
