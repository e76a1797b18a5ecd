package com.renvivel.ycf.widgetpool.panel.bestfacepanel;

/**
 * Fixed values of the best-face templates.
 */
public final class BestFaceDefaults {
    /**
     * The guid of the "Original" template (no effect): the nil GUID. Its name is always the app's
     * "original" string, whatever the template file says.
     */
    public static final String ORIGINAL_GUID = "00000000-0000-0000-0000-000000000000";

    /**
     * The skin toner's strength when a template does not give one: the skin toner panel's own
     * starting intensity (50 of 100).
     */
    public static final float DEFAULT_SKIN_TONE_STRENGTH = 50f;

    private BestFaceDefaults() {
    }
}
