/*
 * Holds int constants naming animations, one public static final field each. Most fields take a
 * literal value where they are declared, and six are left blank and assigned in the static
 * initializer instead. The compiler copies the literal ones into the code that uses them because
 * they are compile-time constants. The six blank ones are read from this class at run time, once
 * it has been initialized, and no field changes after that.
 */
package com.torletro.beautycircle;

public final class AnimIds {
    /**
     * The literal values rise by one in declaration order, with some numbers skipped, such as
     * between design_snackbar_out and exit_to_bottom.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    public static final int bc_anim_restore_bottom_bar = 2130771980;
    public static final int bc_fade_in = 2130771981;
    /**
     * This is a blank final, so Java requires it to be assigned exactly once, which the static
     * block does. It is not a constant expression, so it cannot serve as a switch case label.
     */
    public static final int bc_fade_in_short;
    public static final int bc_fade_out = 2130771983;
    public static final int bc_fade_out_short;
    public static final int bc_slide_down = 2130771985;
    public static final int bc_slide_in_left;
    public static final int bc_slide_in_right;
    public static final int bc_slide_out_left;
    public static final int bc_slide_out_right;
    public static final int bc_slide_up = 2130771990;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771991;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771992;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771993;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771994;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771995;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771996;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771997;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771998;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771999;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130772000;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130772001;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130772002;
    public static final int design_bottom_sheet_slide_in = 2130772003;
    public static final int design_bottom_sheet_slide_out = 2130772004;
    public static final int design_snackbar_in = 2130772005;
    public static final int design_snackbar_out = 2130772006;
    public static final int exit_to_bottom = 2130772009;
    public static final int no_animation = 2130772016;
    public static final int no_animation_1s = 2130772017;
    public static final int slide_in_bottom = 2130772029;
    public static final int slide_in_bottom_fast = 2130772030;
    public static final int slide_in_left_fast = 2130772031;
    public static final int slide_in_right_fast = 2130772032;
    public static final int slide_in_top = 2130772033;
    public static final int slide_in_top_fast = 2130772034;
    public static final int slide_out_bottom = 2130772035;
    public static final int slide_out_bottom_fast = 2130772036;
    public static final int slide_out_left_fast = 2130772037;
    public static final int slide_out_right_fast = 2130772038;
    public static final int slide_out_top = 2130772039;
    public static final int slide_out_top_fast = 2130772040;
    public static final int window_fade_in_fast = 2130772041;
    public static final int window_fade_out_fast = 2130772042;

    static {
        // These two copy the matching R.anim fields, so they hold whatever those fields hold when
        // this class initializes.
        bc_fade_in_short = R.anim.bc_fade_in_short;
        bc_fade_out_short = R.anim.bc_fade_out_short;
        // The four slide fields get literals here rather than at declaration, which keeps them out
        // of the compile-time constants. Their values fill the numbers between bc_slide_down and
        // bc_slide_up.
        bc_slide_in_left = 2130771986;
        bc_slide_in_right = 2130771987;
        bc_slide_out_left = 2130771988;
        bc_slide_out_right = 2130771989;
    }
}
