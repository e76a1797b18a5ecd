/*
 * Holds fixed integer color resource ids, one named constant per color.
 */
package com.pf.common.ids;

/**
 * Color resource ids of the application resources.
 *
 * @see android.content.res.Resources#getColor(int)
 */
public final class Colors {
    /**
     * Assigned in a static block, so unlike the fields with initializers this is no compile-time
     * constant: it is read at run time and cannot be a switch case label.
     */
    public static final int transparent_background;

    static {
        transparent_background = 2131034625;
    }

    public static final int default_background = 2131034454;

    public static final int notification_action_color_filter = 2131034552;

    public static final int notification_icon_bg_color = 2131034553;

    public static final int notification_material_background_media_default_color = 2131034554;

    public static final int primary_text_default_material_dark = 2131034570;

    public static final int ripple_material_light = 2131034575;

    public static final int secondary_text_default_material_dark = 2131034581;

    public static final int secondary_text_default_material_light = 2131034582;
}
