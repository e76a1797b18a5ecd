package com.torletro.beautycircle;

/**
 * The colours of the feed library, by name: each field is the id of the colour of that name in the app's
 * resource table (the R class made by aapt).
 */
public final class ColorRes {
    public static final int bc_background_black_alpha_75 = R.color.bc_background_black_alpha_75;
    public static final int bc_color_app_main_style = R.color.bc_color_app_main_style;
    public static final int bc_color_black = R.color.bc_color_black;
    public static final int bc_color_main_style = R.color.bc_color_main_style;
    public static final int bc_color_main_style_hightlight = R.color.bc_color_main_style_hightlight;
    public static final int bc_color_transparent = R.color.bc_color_transparent;
    public static final int bc_color_white = R.color.bc_color_white;
    public static final int bc_me_edit_about_background = R.color.bc_me_edit_about_background;
    public static final int bc_offline = R.color.bc_offline;
    public static final int bc_online = R.color.bc_online;
    public static final int bc_tag_default_color = R.color.bc_tag_default_color;
    public static final int bc_topbar_btn_icon_white = R.color.bc_topbar_btn_icon_white;
    public static final int preference_view_text = R.color.preference_view_text;

    private ColorRes() {
    }
}
