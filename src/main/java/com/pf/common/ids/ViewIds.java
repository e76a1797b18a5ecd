/*
 * Lists fixed integer view ids from the application resources, so code can refer to each one by
 * name rather than by its raw number.
 */
package com.pf.common.ids;

/**
 * View ids of the application resources.
 */
public final class ViewIds {
    /**
     * Set in the static block below, so this field is not a compile-time constant: other classes
     * read it at run time instead of inlining the value, and it cannot serve as a switch case
     * label, unlike the ids declared with initializers.
     */
    public static final int GlideTagId;

    static {
        GlideTagId = 2131230886;
    }

    public static final int accessibility_action_clickable_span = 2131231025;
    /**
     * The custom action ids 0 to 31 fill one unbroken range, 2131231026 to 2131231057, but they
     * are numbered in text order of their names, not by their suffix.
     */
    public static final int accessibility_custom_action_0 = 2131231026;
    public static final int accessibility_custom_action_1 = 2131231027;
    public static final int accessibility_custom_action_10 = 2131231028;
    public static final int accessibility_custom_action_11 = 2131231029;
    public static final int accessibility_custom_action_12 = 2131231030;
    public static final int accessibility_custom_action_13 = 2131231031;
    public static final int accessibility_custom_action_14 = 2131231032;
    public static final int accessibility_custom_action_15 = 2131231033;
    public static final int accessibility_custom_action_16 = 2131231034;
    public static final int accessibility_custom_action_17 = 2131231035;
    public static final int accessibility_custom_action_18 = 2131231036;
    public static final int accessibility_custom_action_19 = 2131231037;
    /**
     * Because of that text order, _2 is 2131231038, one above _19, and eleven above _1
     * (2131231027); never compute an action id as _0 plus its number.
     */
    public static final int accessibility_custom_action_2 = 2131231038;
    public static final int accessibility_custom_action_20 = 2131231039;
    public static final int accessibility_custom_action_21 = 2131231040;
    public static final int accessibility_custom_action_22 = 2131231041;
    public static final int accessibility_custom_action_23 = 2131231042;
    public static final int accessibility_custom_action_24 = 2131231043;
    public static final int accessibility_custom_action_25 = 2131231044;
    public static final int accessibility_custom_action_26 = 2131231045;
    public static final int accessibility_custom_action_27 = 2131231046;
    public static final int accessibility_custom_action_28 = 2131231047;
    public static final int accessibility_custom_action_29 = 2131231048;
    public static final int accessibility_custom_action_3 = 2131231049;
    public static final int accessibility_custom_action_30 = 2131231050;
    public static final int accessibility_custom_action_31 = 2131231051;
    public static final int accessibility_custom_action_4 = 2131231052;
    public static final int accessibility_custom_action_5 = 2131231053;
    public static final int accessibility_custom_action_6 = 2131231054;
    public static final int accessibility_custom_action_7 = 2131231055;
    public static final int accessibility_custom_action_8 = 2131231056;
    public static final int accessibility_custom_action_9 = 2131231057;
    /**
     * The values stop being consecutive here: action0 is 2131231058 but action_container is
     * 2131231071, so gaps are normal and no id should be derived from a neighbour.
     */
    public static final int action0 = 2131231058;
    public static final int action_container = 2131231071;
    public static final int action_divider = 2131231073;
    public static final int action_image = 2131231074;
    public static final int action_text = 2131231080;
    public static final int actions = 2131231081;
    public static final int async = 2131231143;
    public static final int blocking = 2131231579;
    public static final int bottom = 2131231586;
    public static final int cancel_action = 2131231690;
    public static final int chronometer = 2131231728;
    public static final int dialog_button = 2131232046;
    public static final int end = 2131232238;
    public static final int end_padder = 2131232239;
    public static final int fill_height_auto_width = 2131232308;
    public static final int fill_width_align_top = 2131232311;
    public static final int fill_width_and_crop = 2131232312;
    public static final int fill_width_auto_height = 2131232313;
    public static final int fit_center_rotate = 2131232319;
    public static final int forever = 2131232372;
    /**
     * Separate from GlideTagId above: this is 2131232455, that one 2131230886.
     */
    public static final int glide_custom_view_target_tag = 2131232455;
    public static final int icon = 2131232504;
    public static final int icon_group = 2131232509;
    public static final int info = 2131232537;
    public static final int italic = 2131232562;
    public static final int left = 2131232611;
    /**
     * line1 and line3 take adjacent values, 2131232628 and 2131232629, and no line2 id sits
     * between them.
     */
    public static final int line1 = 2131232628;
    public static final int line3 = 2131232629;
    public static final int media_actions = 2131232728;
    public static final int no_resize = 2131232804;
    public static final int none = 2131232807;
    public static final int normal = 2131232809;
    public static final int notification_background = 2131232818;
    public static final int notification_main_column = 2131232820;
    public static final int notification_main_column_container = 2131232821;
    public static final int right = 2131233187;
    public static final int right_icon = 2131233191;
    public static final int right_side = 2131233196;
    public static final int square_by_height = 2131233375;
    public static final int square_by_width = 2131233376;
    public static final int start = 2131233383;
    public static final int status_bar_latest_event_content = 2131233392;
    /**
     * The four tag_accessibility ids are consecutive, but tag_screen_reader_focusable jumps to
     * 2131233480, so this group is not one range either.
     */
    public static final int tag_accessibility_actions = 2131233462;
    public static final int tag_accessibility_clickable_spans = 2131233463;
    public static final int tag_accessibility_heading = 2131233464;
    public static final int tag_accessibility_pane_title = 2131233465;
    public static final int tag_screen_reader_focusable = 2131233480;
    public static final int tag_transition_group = 2131233482;
    public static final int tag_unhandled_key_event_manager = 2131233483;
    public static final int tag_unhandled_key_listeners = 2131233484;
    public static final int text = 2131233503;
    public static final int text2 = 2131233504;
    public static final int time = 2131233534;
    public static final int title = 2131233536;
    public static final int top = 2131233553;
}
