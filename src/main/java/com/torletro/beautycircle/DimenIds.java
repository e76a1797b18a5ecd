/*
 * Gives names to fixed int ids: each public static final int field holds one value, nearly all as
 * a hex literal on the field's own line, while 28 fields are left blank and assigned in the static
 * block at the end, and fixedDp360 copies R.dimen.fixedDp360. Every hex value begins 0x7F06 and
 * the values climb in field order, mostly by one, following the character order of the field names
 * rather than the numbers inside them. There are no methods and no instance state, so the only
 * shared state is these static finals. A literal field read from another class is copied into that
 * class at compile time, while reading a static-block field or fixedDp360 goes through DimenIds at
 * run time and starts its class initialization first.
 */
package com.torletro.beautycircle;

/**
 * Final, so it cannot be subclassed; it declares no constructor, so Java supplies a public
 * no-argument one, and an instance carries nothing because every member is static. Callers read
 * the fields as DimenIds.name, and nothing in the class turns an id into a size or checks it
 * against anything else.
 */
public final class DimenIds {
    /**
     * Holds the lowest value in the class, 0x7F060000. It and the two Chat_ fields come before
     * every lower-case name because the ids follow the character order of the names, and
     * upper-case letters (B = 66, C = 67) sort ahead of lower-case ones (a = 97). A field added
     * with a capitalised name would, under the same order, belong up here.
     */
    public final static int BcTopBarPanelHeight = 0x7F060000;
    /**
     * Chat_dialog_title_height_back (0x7F060001) comes before Chat_dialog_title_width_back
     * (0x7F060002) only because 'h' sorts before 'w' at the first letter where the names differ.
     * Ids here are ranked by name text and say nothing about which value is larger.
     */
    public final static int Chat_dialog_title_height_back = 0x7F060001;
    public final static int Chat_dialog_title_width_back = 0x7F060002;
    /**
     * First of the abc_ run. Its 0x7F060003 is exactly one above Chat_dialog_title_width_back, so
     * the values stay unbroken across the switch from upper-case to lower-case names. The abc_
     * fields then run without a hole up to abc_select_dialog_padding_start_material.
     */
    public final static int abc_action_bar_content_inset_material = 0x7F060003;
    public final static int abc_action_bar_content_inset_with_nav = 0x7F060004;
    public final static int abc_action_bar_default_height_material = 0x7F060005;
    public final static int abc_action_bar_default_padding_end_material = 0x7F060006;
    public final static int abc_action_bar_default_padding_start_material = 0x7F060007;
    public final static int abc_action_bar_elevation_material = 0x7F060008;
    public final static int abc_action_bar_icon_vertical_padding_material = 0x7F060009;
    public final static int abc_action_bar_overflow_padding_end_material = 0x7F06000A;
    public final static int abc_action_bar_overflow_padding_start_material = 0x7F06000B;
    public final static int abc_action_bar_stacked_max_height = 0x7F06000C;
    public final static int abc_action_bar_stacked_tab_max_width = 0x7F06000D;
    public final static int abc_action_bar_subtitle_bottom_margin_material = 0x7F06000E;
    public final static int abc_action_bar_subtitle_top_margin_material = 0x7F06000F;
    public final static int abc_action_button_min_height_material = 0x7F060010;
    public final static int abc_action_button_min_width_material = 0x7F060011;
    public final static int abc_action_button_min_width_overflow_material = 0x7F060012;
    public final static int abc_alert_dialog_button_bar_height = 0x7F060013;
    public final static int abc_alert_dialog_button_dimen = 0x7F060014;
    public final static int abc_button_inset_horizontal_material = 0x7F060015;
    public final static int abc_button_inset_vertical_material = 0x7F060016;
    public final static int abc_button_padding_horizontal_material = 0x7F060017;
    public final static int abc_button_padding_vertical_material = 0x7F060018;
    public final static int abc_cascading_menus_min_smallest_width = 0x7F060019;
    public final static int abc_config_prefDialogWidth = 0x7F06001A;
    public final static int abc_control_corner_material = 0x7F06001B;
    public final static int abc_control_inset_material = 0x7F06001C;
    public final static int abc_control_padding_material = 0x7F06001D;
    public final static int abc_dialog_corner_radius_material = 0x7F06001E;
    public final static int abc_dialog_fixed_height_major = 0x7F06001F;
    public final static int abc_dialog_fixed_height_minor = 0x7F060020;
    public final static int abc_dialog_fixed_width_major = 0x7F060021;
    public final static int abc_dialog_fixed_width_minor = 0x7F060022;
    public final static int abc_dialog_list_padding_bottom_no_buttons = 0x7F060023;
    public final static int abc_dialog_list_padding_top_no_title = 0x7F060024;
    public final static int abc_dialog_min_width_major = 0x7F060025;
    public final static int abc_dialog_min_width_minor = 0x7F060026;
    public final static int abc_dialog_padding_material = 0x7F060027;
    public final static int abc_dialog_padding_top_material = 0x7F060028;
    public final static int abc_dialog_title_divider_material = 0x7F060029;
    /**
     * This field and the next differ only in their last word, and "dark" sorts before "light",
     * which gives 0x7F06002A then 0x7F06002B. The same pairing and order recur further down, in
     * disabled_alpha_, highlight_alpha_ and hint_alpha_.
     */
    public final static int abc_disabled_alpha_material_dark = 0x7F06002A;
    public final static int abc_disabled_alpha_material_light = 0x7F06002B;
    public final static int abc_dropdownitem_icon_width = 0x7F06002C;
    public final static int abc_dropdownitem_text_padding_left = 0x7F06002D;
    public final static int abc_dropdownitem_text_padding_right = 0x7F06002E;
    public final static int abc_edit_text_inset_bottom_material = 0x7F06002F;
    public final static int abc_edit_text_inset_horizontal_material = 0x7F060030;
    public final static int abc_edit_text_inset_top_material = 0x7F060031;
    public final static int abc_floating_window_z = 0x7F060032;
    public final static int abc_list_item_height_large_material = 0x7F060033;
    public final static int abc_list_item_height_material = 0x7F060034;
    public final static int abc_list_item_height_small_material = 0x7F060035;
    public final static int abc_list_item_padding_horizontal_material = 0x7F060036;
    public final static int abc_panel_menu_list_width = 0x7F060037;
    public final static int abc_progress_bar_height_material = 0x7F060038;
    public final static int abc_search_view_preferred_height = 0x7F060039;
    public final static int abc_search_view_preferred_width = 0x7F06003A;
    public final static int abc_seekbar_track_background_height_material = 0x7F06003B;
    public final static int abc_seekbar_track_progress_height_material = 0x7F06003C;
    /**
     * Closes an unbroken stretch from 0x7F060000 to 0x7F06003D. The next field jumps four places,
     * so counting the fields up to here tells you the span of values only for this first stretch.
     */
    public final static int abc_select_dialog_padding_start_material = 0x7F06003D;
    /**
     * No field in this class holds 0x7F06003E, 0x7F06003F or 0x7F060040. Code that walks ids by
     * adding one to a known field, or that looks a name up from a value, lands on numbers this
     * class does not name.
     */
    public final static int abc_switch_padding = 0x7F060041;
    /**
     * Starts the abc_text_size_ run at 0x7F060042, one above abc_switch_padding. Within the run,
     * body_1 sorts before body_2 and display_1 through display_4 follow their digits, because
     * single digits compare in numeric order.
     */
    public final static int abc_text_size_body_1_material = 0x7F060042;
    public final static int abc_text_size_body_2_material = 0x7F060043;
    public final static int abc_text_size_button_material = 0x7F060044;
    public final static int abc_text_size_caption_material = 0x7F060045;
    public final static int abc_text_size_display_1_material = 0x7F060046;
    public final static int abc_text_size_display_2_material = 0x7F060047;
    public final static int abc_text_size_display_3_material = 0x7F060048;
    public final static int abc_text_size_display_4_material = 0x7F060049;
    public final static int abc_text_size_headline_material = 0x7F06004A;
    public final static int abc_text_size_large_material = 0x7F06004B;
    public final static int abc_text_size_medium_material = 0x7F06004C;
    public final static int abc_text_size_menu_header_material = 0x7F06004D;
    public final static int abc_text_size_menu_material = 0x7F06004E;
    public final static int abc_text_size_small_material = 0x7F06004F;
    public final static int abc_text_size_subhead_material = 0x7F060050;
    /**
     * abc_text_size_subtitle_material_toolbar sorts before abc_text_size_title_material because
     * "sub" comes before "tit". Likewise title_material (0x7F060052) precedes
     * title_material_toolbar (0x7F060053), since a name that is a prefix of another sorts first.
     */
    public final static int abc_text_size_subtitle_material_toolbar = 0x7F060051;
    public final static int abc_text_size_title_material = 0x7F060052;
    public final static int abc_text_size_title_material_toolbar = 0x7F060053;
    /**
     * 0x7F06005D follows 0x7F060053 on the line above, so the nine values 0x7F060054 through
     * 0x7F06005C have no field here. From badge_min_width onward the run continues unbroken until
     * fastscroll_minimum_range.
     */
    public final static int badge_min_width = 0x7F06005D;
    public final static int browser_actions_context_menu_max_width = 0x7F06005E;
    public final static int browser_actions_context_menu_min_padding = 0x7F06005F;
    public final static int cardview_compat_inset_shadow = 0x7F060060;
    public final static int cardview_default_elevation = 0x7F060061;
    public final static int cardview_default_radius = 0x7F060062;
    /**
     * The chat_ fields come after cardview_ because "ch" sorts after "ca". They are a separate run
     * from the capitalised Chat_ fields near the top, which sorted first because of their
     * upper-case initial.
     */
    public final static int chat_item_check_box_margin_left = 0x7F060063;
    public final static int chat_item_check_box_margin_right = 0x7F060064;
    public final static int chat_message_item_checkbox_size_small = 0x7F060065;
    public final static int chat_photo_msg_border_width = 0x7F060066;
    public final static int chat_photo_msg_rounding_corner_radius = 0x7F060067;
    public final static int chat_textfontsize = 0x7F060068;
    public final static int checkbox_size_small = 0x7F060069;
    public final static int com_facebook_auth_dialog_corner_radius = 0x7F06006A;
    public final static int com_facebook_auth_dialog_corner_radius_oversized = 0x7F06006B;
    public final static int com_facebook_button_corner_radius = 0x7F06006C;
    public final static int com_facebook_button_login_corner_radius = 0x7F06006D;
    public final static int com_facebook_likeboxcountview_border_radius = 0x7F06006E;
    public final static int com_facebook_likeboxcountview_border_width = 0x7F06006F;
    public final static int com_facebook_likeboxcountview_caret_height = 0x7F060070;
    public final static int com_facebook_likeboxcountview_caret_width = 0x7F060071;
    public final static int com_facebook_likeboxcountview_text_padding = 0x7F060072;
    public final static int com_facebook_likeboxcountview_text_size = 0x7F060073;
    public final static int com_facebook_likeview_edge_padding = 0x7F060074;
    public final static int com_facebook_likeview_internal_padding = 0x7F060075;
    public final static int com_facebook_likeview_text_size = 0x7F060076;
    public final static int com_facebook_profilepictureview_preset_size_large = 0x7F060077;
    public final static int com_facebook_profilepictureview_preset_size_normal = 0x7F060078;
    public final static int com_facebook_profilepictureview_preset_size_small = 0x7F060079;
    /**
     * The compat_ fields follow com_facebook_ because "comp" sorts after "com_": '_' is 95 and 'p'
     * is 112. Among the compat_ names, button_inset_horizontal (0x7F06007A) comes before
     * button_inset_vertical (0x7F06007B) since 'h' sorts before 'v'.
     */
    public final static int compat_button_inset_horizontal_material = 0x7F06007A;
    public final static int compat_button_inset_vertical_material = 0x7F06007B;
    public final static int compat_button_padding_horizontal_material = 0x7F06007C;
    public final static int compat_button_padding_vertical_material = 0x7F06007D;
    public final static int compat_control_corner_material = 0x7F06007E;
    public final static int compat_notification_large_icon_max_height = 0x7F06007F;
    public final static int compat_notification_large_icon_max_width = 0x7F060080;
    /**
     * Starts the design_ run at 0x7F060081. Its entries sort by every word in turn, so
     * design_bottom_navigation_active_item_max_width comes before ..._min_width ('a' before 'i' in
     * "max" and "min") and both come before design_bottom_navigation_elevation.
     */
    public final static int design_appbar_elevation = 0x7F060081;
    public final static int design_bottom_navigation_active_item_max_width = 0x7F060082;
    public final static int design_bottom_navigation_active_item_min_width = 0x7F060083;
    public final static int design_bottom_navigation_active_text_size = 0x7F060084;
    public final static int design_bottom_navigation_elevation = 0x7F060085;
    public final static int design_bottom_navigation_height = 0x7F060086;
    public final static int design_bottom_navigation_icon_size = 0x7F060087;
    public final static int design_bottom_navigation_item_max_width = 0x7F060088;
    public final static int design_bottom_navigation_item_min_width = 0x7F060089;
    public final static int design_bottom_navigation_margin = 0x7F06008A;
    public final static int design_bottom_navigation_shadow_height = 0x7F06008B;
    public final static int design_bottom_navigation_text_size = 0x7F06008C;
    public final static int design_bottom_sheet_modal_elevation = 0x7F06008D;
    public final static int design_bottom_sheet_peek_height_min = 0x7F06008E;
    public final static int design_fab_border_width = 0x7F06008F;
    public final static int design_fab_elevation = 0x7F060090;
    public final static int design_fab_image_size = 0x7F060091;
    public final static int design_fab_size_mini = 0x7F060092;
    public final static int design_fab_size_normal = 0x7F060093;
    public final static int design_fab_translation_z_hovered_focused = 0x7F060094;
    public final static int design_fab_translation_z_pressed = 0x7F060095;
    public final static int design_navigation_elevation = 0x7F060096;
    public final static int design_navigation_icon_padding = 0x7F060097;
    public final static int design_navigation_icon_size = 0x7F060098;
    public final static int design_navigation_item_horizontal_padding = 0x7F060099;
    public final static int design_navigation_item_icon_padding = 0x7F06009A;
    public final static int design_navigation_max_width = 0x7F06009B;
    public final static int design_navigation_padding_bottom = 0x7F06009C;
    public final static int design_navigation_separator_vertical_padding = 0x7F06009D;
    public final static int design_snackbar_action_inline_max_width = 0x7F06009E;
    public final static int design_snackbar_background_corner_radius = 0x7F06009F;
    public final static int design_snackbar_elevation = 0x7F0600A0;
    public final static int design_snackbar_extra_spacing_horizontal = 0x7F0600A1;
    public final static int design_snackbar_max_width = 0x7F0600A2;
    public final static int design_snackbar_min_width = 0x7F0600A3;
    public final static int design_snackbar_padding_horizontal = 0x7F0600A4;
    public final static int design_snackbar_padding_vertical = 0x7F0600A5;
    /**
     * design_snackbar_padding_vertical_2lines (0x7F0600A6) follows
     * design_snackbar_padding_vertical (0x7F0600A5) because the shorter name is a prefix of the
     * longer one. design_tab_text_size_2line on a later line comes after design_tab_text_size for
     * the same reason.
     */
    public final static int design_snackbar_padding_vertical_2lines = 0x7F0600A6;
    public final static int design_snackbar_text_size = 0x7F0600A7;
    public final static int design_tab_max_width = 0x7F0600A8;
    public final static int design_tab_scrollable_min_width = 0x7F0600A9;
    public final static int design_tab_text_size = 0x7F0600AA;
    public final static int design_tab_text_size_2line = 0x7F0600AB;
    public final static int design_textinput_caption_translate_y = 0x7F0600AC;
    public final static int disabled_alpha_material_dark = 0x7F0600AD;
    public final static int disabled_alpha_material_light = 0x7F0600AE;
    /**
     * The exo_ pair sits between disabled_alpha_ and the f names because "e" sorts after "d" and
     * before "f". height (0x7F0600AF) precedes width (0x7F0600B0).
     */
    public final static int exo_media_button_height = 0x7F0600AF;
    public final static int exo_media_button_width = 0x7F0600B0;
    /**
     * Opens the f run at 0x7F0600B1. Names compare character by character, so f100dp to f109dp
     * come first and f10dp only then. At the fourth character, '9' (57) in f109dp sorts before 'd'
     * (100) in f10dp, and a shorter numeric part is never ranked by its size.
     */
    public final static int f100dp = 0x7F0600B1;
    public final static int f101dp = 0x7F0600B2;
    public final static int f102dp = 0x7F0600B3;
    public final static int f103dp = 0x7F0600B4;
    public final static int f104dp = 0x7F0600B5;
    public final static int f105dp = 0x7F0600B6;
    public final static int f106dp = 0x7F0600B7;
    public final static int f107dp = 0x7F0600B8;
    public final static int f108dp = 0x7F0600B9;
    public final static int f109dp = 0x7F0600BA;
    /**
     * f10dp is 0x7F0600BB, one above f109dp (0x7F0600BA) and one below f110dp (0x7F0600BC). The
     * ten values in between belong to f100dp–f109dp, so f10dp sits eleven places after f100dp, not
     * one before it.
     */
    public final static int f10dp = 0x7F0600BB;
    public final static int f110dp = 0x7F0600BC;
    public final static int f111dp = 0x7F0600BD;
    public final static int f112dp = 0x7F0600BE;
    public final static int f113dp = 0x7F0600BF;
    public final static int f114dp = 0x7F0600C0;
    public final static int f115dp = 0x7F0600C1;
    public final static int f116dp = 0x7F0600C2;
    public final static int f117dp = 0x7F0600C3;
    public final static int f118dp = 0x7F0600C4;
    public final static int f119dp = 0x7F0600C5;
    /**
     * Same pattern: f11dp gets 0x7F0600C6, directly after f119dp at 0x7F0600C5, because "f11d"
     * sorts after every "f11" name that carries a third digit.
     */
    public final static int f11dp = 0x7F0600C6;
    public final static int f120dp = 0x7F0600C7;
    public final static int f121dp = 0x7F0600C8;
    public final static int f122dp = 0x7F0600C9;
    public final static int f123dp = 0x7F0600CA;
    public final static int f124dp = 0x7F0600CB;
    public final static int f125dp = 0x7F0600CC;
    public final static int f126dp = 0x7F0600CD;
    public final static int f127dp = 0x7F0600CE;
    public final static int f128dp = 0x7F0600CF;
    public final static int f129dp = 0x7F0600D0;
    /**
     * f12dp (0x7F0600D1) follows f129dp (0x7F0600D0), so each two-digit name from f10dp to f29dp
     * closes its own block of eleven ids.
     */
    public final static int f12dp = 0x7F0600D1;
    public final static int f130dp = 0x7F0600D2;
    public final static int f131dp = 0x7F0600D3;
    public final static int f132dp = 0x7F0600D4;
    public final static int f133dp = 0x7F0600D5;
    public final static int f134dp = 0x7F0600D6;
    public final static int f135dp = 0x7F0600D7;
    public final static int f136dp = 0x7F0600D8;
    public final static int f137dp = 0x7F0600D9;
    public final static int f138dp = 0x7F0600DA;
    public final static int f139dp = 0x7F0600DB;
    public final static int f13dp = 0x7F0600DC;
    /**
     * Declared without a value; the static block below gives it 0x7F0600DD. Because its
     * initializer is not on this line, f140dp is not a constant variable: it cannot be a switch
     * case label, and any other class reads it from DimenIds at run time instead of having the
     * number copied in at compile time.
     */
    public final static int f140dp;
    public final static int f141dp = 0x7F0600DE;
    public final static int f142dp = 0x7F0600DF;
    public final static int f143dp = 0x7F0600E0;
    public final static int f144dp = 0x7F0600E1;
    public final static int f145dp = 0x7F0600E2;
    public final static int f146dp = 0x7F0600E3;
    public final static int f147dp = 0x7F0600E4;
    public final static int f148dp = 0x7F0600E5;
    public final static int f149dp = 0x7F0600E6;
    /**
     * f14dp is 0x7F0600E7 and follows f149dp; f140dp, assigned later in the static block, still
     * belongs to the block of values just before this one.
     */
    public final static int f14dp = 0x7F0600E7;
    public final static int f150dp = 0x7F0600E8;
    public final static int f151dp = 0x7F0600E9;
    public final static int f152dp = 0x7F0600EA;
    public final static int f153dp = 0x7F0600EB;
    public final static int f154dp = 0x7F0600EC;
    public final static int f155dp = 0x7F0600ED;
    public final static int f156dp = 0x7F0600EE;
    public final static int f157dp = 0x7F0600EF;
    public final static int f158dp = 0x7F0600F0;
    public final static int f159dp = 0x7F0600F1;
    public final static int f15dp = 0x7F0600F2;
    public final static int f160dp = 0x7F0600F3;
    public final static int f161dp = 0x7F0600F4;
    public final static int f162dp = 0x7F0600F5;
    public final static int f163dp = 0x7F0600F6;
    public final static int f164dp = 0x7F0600F7;
    public final static int f165dp = 0x7F0600F8;
    public final static int f166dp = 0x7F0600F9;
    public final static int f167dp = 0x7F0600FA;
    public final static int f168dp = 0x7F0600FB;
    public final static int f169dp = 0x7F0600FC;
    public final static int f16dp = 0x7F0600FD;
    public final static int f170dp = 0x7F0600FE;
    public final static int f171dp = 0x7F0600FF;
    public final static int f172dp = 0x7F060100;
    public final static int f173dp = 0x7F060101;
    public final static int f174dp = 0x7F060102;
    public final static int f175dp = 0x7F060103;
    public final static int f176dp = 0x7F060104;
    public final static int f177dp = 0x7F060105;
    public final static int f178dp = 0x7F060106;
    public final static int f179dp = 0x7F060107;
    public final static int f17dp = 0x7F060108;
    public final static int f180dp = 0x7F060109;
    public final static int f181dp = 0x7F06010A;
    public final static int f182dp = 0x7F06010B;
    public final static int f183dp = 0x7F06010C;
    public final static int f184dp = 0x7F06010D;
    public final static int f185dp = 0x7F06010E;
    public final static int f186dp = 0x7F06010F;
    public final static int f187dp = 0x7F060110;
    public final static int f188dp = 0x7F060111;
    public final static int f189dp = 0x7F060112;
    public final static int f18dp = 0x7F060113;
    public final static int f190dp = 0x7F060114;
    public final static int f191dp = 0x7F060115;
    public final static int f192dp = 0x7F060116;
    public final static int f193dp = 0x7F060117;
    public final static int f194dp = 0x7F060118;
    /**
     * Blank final like f140dp. It receives 0x7F060119 in the static block, the value between
     * f194dp and f196dp, so it keeps its place in name order even though it is written elsewhere.
     * It cannot appear as a case label, unlike its literal neighbours.
     */
    public final static int f195dp;
    public final static int f196dp = 0x7F06011A;
    public final static int f197dp = 0x7F06011B;
    public final static int f198dp = 0x7F06011C;
    public final static int f199dp = 0x7F06011D;
    public final static int f19dp = 0x7F06011E;
    /**
     * f1dp is 0x7F06011F: it comes after f19dp (0x7F06011E) and before f200dp (0x7F060120). A
     * one-digit name sorts after every name that begins with the same digit and is followed by
     * more digits, because 'd' is larger than any digit.
     */
    public final static int f1dp = 0x7F06011F;
    /**
     * f200dp starts the 200s at 0x7F060120, one above f1dp. The blocks from here to f299dp repeat
     * the eleven-id pattern seen in the 100s.
     */
    public final static int f200dp = 0x7F060120;
    public final static int f201dp = 0x7F060121;
    public final static int f202dp = 0x7F060122;
    public final static int f203dp = 0x7F060123;
    public final static int f204dp = 0x7F060124;
    public final static int f205dp = 0x7F060125;
    public final static int f206dp = 0x7F060126;
    public final static int f207dp = 0x7F060127;
    public final static int f208dp = 0x7F060128;
    public final static int f209dp = 0x7F060129;
    /**
     * f20dp (0x7F06012A) comes after f209dp, ten places above f200dp, following the same rule as
     * f10dp.
     */
    public final static int f20dp = 0x7F06012A;
    public final static int f210dp = 0x7F06012B;
    public final static int f211dp = 0x7F06012C;
    public final static int f212dp = 0x7F06012D;
    public final static int f213dp = 0x7F06012E;
    public final static int f214dp = 0x7F06012F;
    public final static int f215dp = 0x7F060130;
    public final static int f216dp = 0x7F060131;
    public final static int f217dp = 0x7F060132;
    public final static int f218dp = 0x7F060133;
    public final static int f219dp = 0x7F060134;
    public final static int f21dp = 0x7F060135;
    public final static int f220dp = 0x7F060136;
    public final static int f221dp = 0x7F060137;
    public final static int f222dp = 0x7F060138;
    public final static int f223dp = 0x7F060139;
    public final static int f224dp = 0x7F06013A;
    public final static int f225dp = 0x7F06013B;
    public final static int f226dp = 0x7F06013C;
    public final static int f227dp = 0x7F06013D;
    public final static int f228dp = 0x7F06013E;
    public final static int f229dp = 0x7F06013F;
    public final static int f22dp = 0x7F060140;
    public final static int f230dp = 0x7F060141;
    public final static int f231dp = 0x7F060142;
    public final static int f232dp = 0x7F060143;
    public final static int f233dp = 0x7F060144;
    public final static int f234dp = 0x7F060145;
    public final static int f235dp = 0x7F060146;
    public final static int f236dp = 0x7F060147;
    public final static int f237dp = 0x7F060148;
    public final static int f238dp = 0x7F060149;
    public final static int f239dp = 0x7F06014A;
    public final static int f23dp = 0x7F06014B;
    /**
     * Blank final, given 0x7F06014C in the static block. The value sits between f23dp (0x7F06014B)
     * and f241dp (0x7F06014D). Reading it from outside triggers DimenIds initialization, while
     * reading f241dp never does, because that one is a compile-time constant.
     */
    public final static int f240dp;
    public final static int f241dp = 0x7F06014D;
    public final static int f242dp = 0x7F06014E;
    public final static int f243dp = 0x7F06014F;
    public final static int f244dp = 0x7F060150;
    public final static int f245dp = 0x7F060151;
    public final static int f246dp = 0x7F060152;
    public final static int f247dp = 0x7F060153;
    public final static int f248dp = 0x7F060154;
    public final static int f249dp = 0x7F060155;
    public final static int f24dp = 0x7F060156;
    public final static int f250dp = 0x7F060157;
    public final static int f251dp = 0x7F060158;
    public final static int f252dp = 0x7F060159;
    public final static int f253dp = 0x7F06015A;
    public final static int f254dp = 0x7F06015B;
    public final static int f255dp = 0x7F06015C;
    public final static int f256dp = 0x7F06015D;
    public final static int f257dp = 0x7F06015E;
    public final static int f258dp = 0x7F06015F;
    public final static int f259dp = 0x7F060160;
    public final static int f25dp = 0x7F060161;
    public final static int f260dp = 0x7F060162;
    public final static int f261dp = 0x7F060163;
    public final static int f262dp = 0x7F060164;
    public final static int f263dp = 0x7F060165;
    public final static int f264dp = 0x7F060166;
    public final static int f265dp = 0x7F060167;
    public final static int f266dp = 0x7F060168;
    public final static int f267dp = 0x7F060169;
    public final static int f268dp = 0x7F06016A;
    public final static int f269dp = 0x7F06016B;
    public final static int f26dp = 0x7F06016C;
    public final static int f270dp = 0x7F06016D;
    public final static int f271dp = 0x7F06016E;
    public final static int f272dp = 0x7F06016F;
    public final static int f273dp = 0x7F060170;
    public final static int f274dp = 0x7F060171;
    public final static int f275dp = 0x7F060172;
    public final static int f276dp = 0x7F060173;
    public final static int f277dp = 0x7F060174;
    public final static int f278dp = 0x7F060175;
    public final static int f279dp = 0x7F060176;
    public final static int f27dp = 0x7F060177;
    public final static int f280dp = 0x7F060178;
    public final static int f281dp = 0x7F060179;
    public final static int f282dp = 0x7F06017A;
    public final static int f283dp = 0x7F06017B;
    public final static int f284dp = 0x7F06017C;
    public final static int f285dp = 0x7F06017D;
    public final static int f286dp = 0x7F06017E;
    public final static int f287dp = 0x7F06017F;
    public final static int f288dp = 0x7F060180;
    public final static int f289dp = 0x7F060181;
    public final static int f28dp = 0x7F060182;
    public final static int f290dp = 0x7F060183;
    public final static int f291dp = 0x7F060184;
    public final static int f292dp = 0x7F060185;
    public final static int f293dp = 0x7F060186;
    public final static int f294dp = 0x7F060187;
    public final static int f295dp = 0x7F060188;
    public final static int f296dp = 0x7F060189;
    public final static int f297dp = 0x7F06018A;
    public final static int f298dp = 0x7F06018B;
    public final static int f299dp = 0x7F06018C;
    public final static int f29dp = 0x7F06018D;
    /**
     * f2dp is 0x7F06018E, between f29dp (0x7F06018D) and f300dp (0x7F06018F), closing the run of
     * names that start with 2.
     */
    public final static int f2dp = 0x7F06018E;
    /**
     * f300dp (0x7F06018F) sorts before f30dp (0x7F060190) because '0' comes before 'd'. After this
     * point the three-digit names are sparse (313, 316, 320, 330, 333, 340, 360, 380, 422, 430,
     * 480, 640), so they interleave with the two-digit names one or two at a time.
     */
    public final static int f300dp = 0x7F06018F;
    public final static int f30dp = 0x7F060190;
    /**
     * f313dp is 0x7F060191, between f30dp and f31dp; "f31" followed by '3' sorts before "f31"
     * followed by 'd'. The same applies to f316dp.
     */
    public final static int f313dp = 0x7F060191;
    public final static int f316dp = 0x7F060192;
    public final static int f31dp = 0x7F060193;
    /**
     * Blank final; the static block sets 0x7F060194, between f31dp (0x7F060193) and f32dp
     * (0x7F060195). "f320dp" sorts before "f32dp" because '0' comes before 'd'.
     */
    public final static int f320dp;
    public final static int f32dp = 0x7F060195;
    public final static int f330dp = 0x7F060196;
    public final static int f333dp = 0x7F060197;
    public final static int f33dp = 0x7F060198;
    public final static int f340dp = 0x7F060199;
    public final static int f34dp = 0x7F06019A;
    public final static int f35dp = 0x7F06019B;
    /**
     * Blank final; the static block sets 0x7F06019C, between f35dp (0x7F06019B) and f36dp
     * (0x7F06019D). Code that needs this id as a switch case label must use a constant instead,
     * because the value is not written on this line.
     */
    public final static int f360dp;
    public final static int f36dp = 0x7F06019D;
    public final static int f37dp = 0x7F06019E;
    public final static int f380dp = 0x7F06019F;
    public final static int f38dp = 0x7F0601A0;
    public final static int f39dp = 0x7F0601A1;
    /**
     * f3dp (0x7F0601A2) closes the names starting with 3 and comes right before f40dp. No f400dp
     * exists here, so f40dp follows directly.
     */
    public final static int f3dp = 0x7F0601A2;
    public final static int f40dp = 0x7F0601A3;
    public final static int f41dp = 0x7F0601A4;
    public final static int f422dp = 0x7F0601A5;
    public final static int f42dp = 0x7F0601A6;
    public final static int f430dp = 0x7F0601A7;
    public final static int f43dp = 0x7F0601A8;
    public final static int f44dp = 0x7F0601A9;
    public final static int f45dp = 0x7F0601AA;
    public final static int f46dp = 0x7F0601AB;
    public final static int f47dp = 0x7F0601AC;
    public final static int f480dp = 0x7F0601AD;
    public final static int f48dp = 0x7F0601AE;
    public final static int f49dp = 0x7F0601AF;
    public final static int f4dp = 0x7F0601B0;
    public final static int f50dp = 0x7F0601B1;
    public final static int f51dp = 0x7F0601B2;
    public final static int f52dp = 0x7F0601B3;
    public final static int f53dp = 0x7F0601B4;
    public final static int f54dp = 0x7F0601B5;
    public final static int f55dp = 0x7F0601B6;
    public final static int f56dp = 0x7F0601B7;
    public final static int f57dp = 0x7F0601B8;
    public final static int f58dp = 0x7F0601B9;
    public final static int f59dp = 0x7F0601BA;
    public final static int f5dp = 0x7F0601BB;
    public final static int f60dp = 0x7F0601BC;
    public final static int f61dp = 0x7F0601BD;
    public final static int f62dp = 0x7F0601BE;
    public final static int f63dp = 0x7F0601BF;
    /**
     * f640dp is 0x7F0601C0: after f63dp because "f64" is larger than "f63", and before f64dp
     * because '0' sorts before 'd'. It is the largest number to appear in an f name.
     */
    public final static int f640dp = 0x7F0601C0;
    public final static int f64dp = 0x7F0601C1;
    public final static int f65dp = 0x7F0601C2;
    public final static int f66dp = 0x7F0601C3;
    public final static int f67dp = 0x7F0601C4;
    public final static int f68dp = 0x7F0601C5;
    public final static int f69dp = 0x7F0601C6;
    public final static int f6dp = 0x7F0601C7;
    public final static int f70dp = 0x7F0601C8;
    public final static int f71dp = 0x7F0601C9;
    /**
     * Blank final given 0x7F0601CA in the static block, between f71dp (0x7F0601C9) and f73dp
     * (0x7F0601CB). It stays zero until that block runs during class initialization.
     */
    public final static int f72dp;
    public final static int f73dp = 0x7F0601CB;
    public final static int f74dp = 0x7F0601CC;
    public final static int f75dp = 0x7F0601CD;
    public final static int f76dp = 0x7F0601CE;
    public final static int f77dp = 0x7F0601CF;
    public final static int f78dp = 0x7F0601D0;
    public final static int f79dp = 0x7F0601D1;
    public final static int f7dp = 0x7F0601D2;
    /**
     * Blank final given 0x7F0601D3, right after f7dp (0x7F0601D2) and before f81dp (0x7F0601D4).
     * Moving the value inline would make it a compile-time constant again, and callers compiled
     * earlier would keep whatever value they last saw.
     */
    public final static int f80dp;
    public final static int f81dp = 0x7F0601D4;
    public final static int f82dp = 0x7F0601D5;
    public final static int f83dp = 0x7F0601D6;
    public final static int f84dp = 0x7F0601D7;
    public final static int f85dp = 0x7F0601D8;
    public final static int f86dp = 0x7F0601D9;
    public final static int f87dp = 0x7F0601DA;
    public final static int f88dp = 0x7F0601DB;
    public final static int f89dp = 0x7F0601DC;
    public final static int f8dp = 0x7F0601DD;
    /**
     * Blank final given 0x7F0601DE, between f8dp (0x7F0601DD) and f91dp (0x7F0601DF). Every f
     * value assigned in the static block falls inside the f run, from 0x7F0600B1 to 0x7F0601E8.
     */
    public final static int f90dp;
    public final static int f91dp = 0x7F0601DF;
    public final static int f92dp = 0x7F0601E0;
    public final static int f93dp = 0x7F0601E1;
    public final static int f94dp = 0x7F0601E2;
    public final static int f95dp = 0x7F0601E3;
    public final static int f96dp = 0x7F0601E4;
    public final static int f97dp = 0x7F0601E5;
    public final static int f98dp = 0x7F0601E6;
    public final static int f99dp = 0x7F0601E7;
    /**
     * f9dp, at 0x7F0601E8, is the last of the f run. The next field is f_100dp, because '_' (95)
     * sorts after every digit.
     */
    public final static int f9dp = 0x7F0601E8;
    /**
     * Opens the f_ run at 0x7F0601E9. It uses the same number suffixes as the f run and spans the
     * same width, ending at f_9dp = 0x7F060320, and 0x7F060320 − 0x7F0601E9 equals 0x7F0601E8 −
     * 0x7F0600B1. Here every field has an inline literal, so f_140dp (0x7F060215) is a
     * compile-time constant while f140dp is not.
     */
    public final static int f_100dp = 0x7F0601E9;
    public final static int f_101dp = 0x7F0601EA;
    public final static int f_102dp = 0x7F0601EB;
    public final static int f_103dp = 0x7F0601EC;
    public final static int f_104dp = 0x7F0601ED;
    public final static int f_105dp = 0x7F0601EE;
    public final static int f_106dp = 0x7F0601EF;
    public final static int f_107dp = 0x7F0601F0;
    public final static int f_108dp = 0x7F0601F1;
    public final static int f_109dp = 0x7F0601F2;
    /**
     * f_10dp is 0x7F0601F3, directly after f_109dp. The underscore run keeps the same
     * character-order layout as the f run.
     */
    public final static int f_10dp = 0x7F0601F3;
    public final static int f_110dp = 0x7F0601F4;
    public final static int f_111dp = 0x7F0601F5;
    public final static int f_112dp = 0x7F0601F6;
    public final static int f_113dp = 0x7F0601F7;
    public final static int f_114dp = 0x7F0601F8;
    public final static int f_115dp = 0x7F0601F9;
    public final static int f_116dp = 0x7F0601FA;
    public final static int f_117dp = 0x7F0601FB;
    public final static int f_118dp = 0x7F0601FC;
    public final static int f_119dp = 0x7F0601FD;
    public final static int f_11dp = 0x7F0601FE;
    public final static int f_120dp = 0x7F0601FF;
    public final static int f_121dp = 0x7F060200;
    public final static int f_122dp = 0x7F060201;
    public final static int f_123dp = 0x7F060202;
    public final static int f_124dp = 0x7F060203;
    public final static int f_125dp = 0x7F060204;
    public final static int f_126dp = 0x7F060205;
    public final static int f_127dp = 0x7F060206;
    public final static int f_128dp = 0x7F060207;
    public final static int f_129dp = 0x7F060208;
    public final static int f_12dp = 0x7F060209;
    public final static int f_130dp = 0x7F06020A;
    public final static int f_131dp = 0x7F06020B;
    public final static int f_132dp = 0x7F06020C;
    public final static int f_133dp = 0x7F06020D;
    public final static int f_134dp = 0x7F06020E;
    public final static int f_135dp = 0x7F06020F;
    public final static int f_136dp = 0x7F060210;
    public final static int f_137dp = 0x7F060211;
    public final static int f_138dp = 0x7F060212;
    public final static int f_139dp = 0x7F060213;
    public final static int f_13dp = 0x7F060214;
    /**
     * f_140dp has its value inline, unlike f140dp, so it can serve as a switch case label and its
     * number is copied into callers at compile time.
     */
    public final static int f_140dp = 0x7F060215;
    public final static int f_141dp = 0x7F060216;
    public final static int f_142dp = 0x7F060217;
    public final static int f_143dp = 0x7F060218;
    public final static int f_144dp = 0x7F060219;
    public final static int f_145dp = 0x7F06021A;
    public final static int f_146dp = 0x7F06021B;
    public final static int f_147dp = 0x7F06021C;
    public final static int f_148dp = 0x7F06021D;
    public final static int f_149dp = 0x7F06021E;
    public final static int f_14dp = 0x7F06021F;
    public final static int f_150dp = 0x7F060220;
    public final static int f_151dp = 0x7F060221;
    public final static int f_152dp = 0x7F060222;
    public final static int f_153dp = 0x7F060223;
    public final static int f_154dp = 0x7F060224;
    public final static int f_155dp = 0x7F060225;
    public final static int f_156dp = 0x7F060226;
    public final static int f_157dp = 0x7F060227;
    public final static int f_158dp = 0x7F060228;
    public final static int f_159dp = 0x7F060229;
    public final static int f_15dp = 0x7F06022A;
    public final static int f_160dp = 0x7F06022B;
    public final static int f_161dp = 0x7F06022C;
    public final static int f_162dp = 0x7F06022D;
    public final static int f_163dp = 0x7F06022E;
    public final static int f_164dp = 0x7F06022F;
    public final static int f_165dp = 0x7F060230;
    public final static int f_166dp = 0x7F060231;
    public final static int f_167dp = 0x7F060232;
    public final static int f_168dp = 0x7F060233;
    public final static int f_169dp = 0x7F060234;
    public final static int f_16dp = 0x7F060235;
    public final static int f_170dp = 0x7F060236;
    public final static int f_171dp = 0x7F060237;
    public final static int f_172dp = 0x7F060238;
    public final static int f_173dp = 0x7F060239;
    public final static int f_174dp = 0x7F06023A;
    public final static int f_175dp = 0x7F06023B;
    public final static int f_176dp = 0x7F06023C;
    public final static int f_177dp = 0x7F06023D;
    public final static int f_178dp = 0x7F06023E;
    public final static int f_179dp = 0x7F06023F;
    public final static int f_17dp = 0x7F060240;
    public final static int f_180dp = 0x7F060241;
    public final static int f_181dp = 0x7F060242;
    public final static int f_182dp = 0x7F060243;
    public final static int f_183dp = 0x7F060244;
    public final static int f_184dp = 0x7F060245;
    public final static int f_185dp = 0x7F060246;
    public final static int f_186dp = 0x7F060247;
    public final static int f_187dp = 0x7F060248;
    public final static int f_188dp = 0x7F060249;
    public final static int f_189dp = 0x7F06024A;
    public final static int f_18dp = 0x7F06024B;
    public final static int f_190dp = 0x7F06024C;
    public final static int f_191dp = 0x7F06024D;
    public final static int f_192dp = 0x7F06024E;
    public final static int f_193dp = 0x7F06024F;
    public final static int f_194dp = 0x7F060250;
    public final static int f_195dp = 0x7F060251;
    public final static int f_196dp = 0x7F060252;
    public final static int f_197dp = 0x7F060253;
    public final static int f_198dp = 0x7F060254;
    public final static int f_199dp = 0x7F060255;
    public final static int f_19dp = 0x7F060256;
    /**
     * f_1dp is 0x7F060257, between f_19dp and f_200dp, matching where f1dp sits within its own
     * run.
     */
    public final static int f_1dp = 0x7F060257;
    public final static int f_200dp = 0x7F060258;
    public final static int f_201dp = 0x7F060259;
    public final static int f_202dp = 0x7F06025A;
    public final static int f_203dp = 0x7F06025B;
    public final static int f_204dp = 0x7F06025C;
    public final static int f_205dp = 0x7F06025D;
    public final static int f_206dp = 0x7F06025E;
    public final static int f_207dp = 0x7F06025F;
    public final static int f_208dp = 0x7F060260;
    public final static int f_209dp = 0x7F060261;
    public final static int f_20dp = 0x7F060262;
    public final static int f_210dp = 0x7F060263;
    public final static int f_211dp = 0x7F060264;
    public final static int f_212dp = 0x7F060265;
    public final static int f_213dp = 0x7F060266;
    public final static int f_214dp = 0x7F060267;
    public final static int f_215dp = 0x7F060268;
    public final static int f_216dp = 0x7F060269;
    public final static int f_217dp = 0x7F06026A;
    public final static int f_218dp = 0x7F06026B;
    public final static int f_219dp = 0x7F06026C;
    public final static int f_21dp = 0x7F06026D;
    public final static int f_220dp = 0x7F06026E;
    public final static int f_221dp = 0x7F06026F;
    public final static int f_222dp = 0x7F060270;
    public final static int f_223dp = 0x7F060271;
    public final static int f_224dp = 0x7F060272;
    public final static int f_225dp = 0x7F060273;
    public final static int f_226dp = 0x7F060274;
    public final static int f_227dp = 0x7F060275;
    public final static int f_228dp = 0x7F060276;
    public final static int f_229dp = 0x7F060277;
    public final static int f_22dp = 0x7F060278;
    public final static int f_230dp = 0x7F060279;
    public final static int f_231dp = 0x7F06027A;
    public final static int f_232dp = 0x7F06027B;
    public final static int f_233dp = 0x7F06027C;
    public final static int f_234dp = 0x7F06027D;
    public final static int f_235dp = 0x7F06027E;
    public final static int f_236dp = 0x7F06027F;
    public final static int f_237dp = 0x7F060280;
    public final static int f_238dp = 0x7F060281;
    public final static int f_239dp = 0x7F060282;
    public final static int f_23dp = 0x7F060283;
    public final static int f_240dp = 0x7F060284;
    public final static int f_241dp = 0x7F060285;
    public final static int f_242dp = 0x7F060286;
    public final static int f_243dp = 0x7F060287;
    public final static int f_244dp = 0x7F060288;
    public final static int f_245dp = 0x7F060289;
    public final static int f_246dp = 0x7F06028A;
    public final static int f_247dp = 0x7F06028B;
    public final static int f_248dp = 0x7F06028C;
    public final static int f_249dp = 0x7F06028D;
    public final static int f_24dp = 0x7F06028E;
    public final static int f_250dp = 0x7F06028F;
    public final static int f_251dp = 0x7F060290;
    public final static int f_252dp = 0x7F060291;
    public final static int f_253dp = 0x7F060292;
    public final static int f_254dp = 0x7F060293;
    public final static int f_255dp = 0x7F060294;
    public final static int f_256dp = 0x7F060295;
    public final static int f_257dp = 0x7F060296;
    public final static int f_258dp = 0x7F060297;
    public final static int f_259dp = 0x7F060298;
    public final static int f_25dp = 0x7F060299;
    public final static int f_260dp = 0x7F06029A;
    public final static int f_261dp = 0x7F06029B;
    public final static int f_262dp = 0x7F06029C;
    public final static int f_263dp = 0x7F06029D;
    public final static int f_264dp = 0x7F06029E;
    public final static int f_265dp = 0x7F06029F;
    public final static int f_266dp = 0x7F0602A0;
    public final static int f_267dp = 0x7F0602A1;
    public final static int f_268dp = 0x7F0602A2;
    public final static int f_269dp = 0x7F0602A3;
    public final static int f_26dp = 0x7F0602A4;
    public final static int f_270dp = 0x7F0602A5;
    public final static int f_271dp = 0x7F0602A6;
    public final static int f_272dp = 0x7F0602A7;
    public final static int f_273dp = 0x7F0602A8;
    public final static int f_274dp = 0x7F0602A9;
    public final static int f_275dp = 0x7F0602AA;
    public final static int f_276dp = 0x7F0602AB;
    public final static int f_277dp = 0x7F0602AC;
    public final static int f_278dp = 0x7F0602AD;
    public final static int f_279dp = 0x7F0602AE;
    public final static int f_27dp = 0x7F0602AF;
    public final static int f_280dp = 0x7F0602B0;
    public final static int f_281dp = 0x7F0602B1;
    public final static int f_282dp = 0x7F0602B2;
    public final static int f_283dp = 0x7F0602B3;
    public final static int f_284dp = 0x7F0602B4;
    public final static int f_285dp = 0x7F0602B5;
    public final static int f_286dp = 0x7F0602B6;
    public final static int f_287dp = 0x7F0602B7;
    public final static int f_288dp = 0x7F0602B8;
    public final static int f_289dp = 0x7F0602B9;
    public final static int f_28dp = 0x7F0602BA;
    public final static int f_290dp = 0x7F0602BB;
    public final static int f_291dp = 0x7F0602BC;
    public final static int f_292dp = 0x7F0602BD;
    public final static int f_293dp = 0x7F0602BE;
    public final static int f_294dp = 0x7F0602BF;
    public final static int f_295dp = 0x7F0602C0;
    public final static int f_296dp = 0x7F0602C1;
    public final static int f_297dp = 0x7F0602C2;
    public final static int f_298dp = 0x7F0602C3;
    public final static int f_299dp = 0x7F0602C4;
    public final static int f_29dp = 0x7F0602C5;
    /**
     * f_2dp (0x7F0602C6) closes the names starting with 2, just before f_300dp.
     */
    public final static int f_2dp = 0x7F0602C6;
    public final static int f_300dp = 0x7F0602C7;
    public final static int f_30dp = 0x7F0602C8;
    public final static int f_313dp = 0x7F0602C9;
    public final static int f_316dp = 0x7F0602CA;
    public final static int f_31dp = 0x7F0602CB;
    /**
     * f_320dp has an inline literal (0x7F0602CC), while f320dp gets its value from the static
     * block; the two differ in whether they can be used as case labels.
     */
    public final static int f_320dp = 0x7F0602CC;
    public final static int f_32dp = 0x7F0602CD;
    public final static int f_330dp = 0x7F0602CE;
    public final static int f_333dp = 0x7F0602CF;
    public final static int f_33dp = 0x7F0602D0;
    public final static int f_340dp = 0x7F0602D1;
    public final static int f_34dp = 0x7F0602D2;
    public final static int f_35dp = 0x7F0602D3;
    /**
     * f_360dp is an inline constant, 0x7F0602D4. Its counterpart f360dp is a blank final, so
     * f_360dp is the one that can be used where Java needs a constant expression.
     */
    public final static int f_360dp = 0x7F0602D4;
    public final static int f_36dp = 0x7F0602D5;
    public final static int f_37dp = 0x7F0602D6;
    public final static int f_380dp = 0x7F0602D7;
    public final static int f_38dp = 0x7F0602D8;
    public final static int f_39dp = 0x7F0602D9;
    public final static int f_3dp = 0x7F0602DA;
    public final static int f_40dp = 0x7F0602DB;
    public final static int f_41dp = 0x7F0602DC;
    public final static int f_422dp = 0x7F0602DD;
    public final static int f_42dp = 0x7F0602DE;
    public final static int f_430dp = 0x7F0602DF;
    public final static int f_43dp = 0x7F0602E0;
    public final static int f_44dp = 0x7F0602E1;
    public final static int f_45dp = 0x7F0602E2;
    public final static int f_46dp = 0x7F0602E3;
    public final static int f_47dp = 0x7F0602E4;
    public final static int f_480dp = 0x7F0602E5;
    public final static int f_48dp = 0x7F0602E6;
    public final static int f_49dp = 0x7F0602E7;
    public final static int f_4dp = 0x7F0602E8;
    public final static int f_50dp = 0x7F0602E9;
    public final static int f_51dp = 0x7F0602EA;
    public final static int f_52dp = 0x7F0602EB;
    public final static int f_53dp = 0x7F0602EC;
    public final static int f_54dp = 0x7F0602ED;
    public final static int f_55dp = 0x7F0602EE;
    public final static int f_56dp = 0x7F0602EF;
    public final static int f_57dp = 0x7F0602F0;
    public final static int f_58dp = 0x7F0602F1;
    public final static int f_59dp = 0x7F0602F2;
    public final static int f_5dp = 0x7F0602F3;
    public final static int f_60dp = 0x7F0602F4;
    public final static int f_61dp = 0x7F0602F5;
    public final static int f_62dp = 0x7F0602F6;
    public final static int f_63dp = 0x7F0602F7;
    /**
     * f_640dp (0x7F0602F8) sits between f_63dp and f_64dp, mirroring f640dp in the f run.
     */
    public final static int f_640dp = 0x7F0602F8;
    public final static int f_64dp = 0x7F0602F9;
    public final static int f_65dp = 0x7F0602FA;
    public final static int f_66dp = 0x7F0602FB;
    public final static int f_67dp = 0x7F0602FC;
    public final static int f_68dp = 0x7F0602FD;
    public final static int f_69dp = 0x7F0602FE;
    public final static int f_6dp = 0x7F0602FF;
    public final static int f_70dp = 0x7F060300;
    public final static int f_71dp = 0x7F060301;
    public final static int f_72dp = 0x7F060302;
    public final static int f_73dp = 0x7F060303;
    public final static int f_74dp = 0x7F060304;
    public final static int f_75dp = 0x7F060305;
    public final static int f_76dp = 0x7F060306;
    public final static int f_77dp = 0x7F060307;
    public final static int f_78dp = 0x7F060308;
    public final static int f_79dp = 0x7F060309;
    public final static int f_7dp = 0x7F06030A;
    public final static int f_80dp = 0x7F06030B;
    public final static int f_81dp = 0x7F06030C;
    public final static int f_82dp = 0x7F06030D;
    public final static int f_83dp = 0x7F06030E;
    public final static int f_84dp = 0x7F06030F;
    public final static int f_85dp = 0x7F060310;
    public final static int f_86dp = 0x7F060311;
    public final static int f_87dp = 0x7F060312;
    public final static int f_88dp = 0x7F060313;
    public final static int f_89dp = 0x7F060314;
    public final static int f_8dp = 0x7F060315;
    public final static int f_90dp = 0x7F060316;
    public final static int f_91dp = 0x7F060317;
    public final static int f_92dp = 0x7F060318;
    public final static int f_93dp = 0x7F060319;
    public final static int f_94dp = 0x7F06031A;
    public final static int f_95dp = 0x7F06031B;
    public final static int f_96dp = 0x7F06031C;
    public final static int f_97dp = 0x7F06031D;
    public final static int f_98dp = 0x7F06031E;
    public final static int f_99dp = 0x7F06031F;
    /**
     * Last of the f_ run at 0x7F060320. The f and f_ runs together fill 0x7F0600B1 through
     * 0x7F060320 without a hole once the static-block values are counted.
     */
    public final static int f_9dp = 0x7F060320;
    /**
     * fastscroll_default_thickness is 0x7F060321. "fa" sorts after "f_" because 'a' (97) is larger
     * than '_' (95), so this follows the whole f_ run.
     */
    public final static int fastscroll_default_thickness = 0x7F060321;
    public final static int fastscroll_margin = 0x7F060322;
    /**
     * fastscroll_minimum_range closes a stretch at 0x7F060323; the next field jumps to 0x7F06032D.
     */
    public final static int fastscroll_minimum_range = 0x7F060323;
    /**
     * The nine values 0x7F060324 through 0x7F06032C have no field in this class. The
     * highlight_alpha_ names resume at 0x7F06032D with the colored, dark, light order, where 'c'
     * sorts before 'd' and 'd' before 'l'.
     */
    public final static int highlight_alpha_material_colored = 0x7F06032D;
    public final static int highlight_alpha_material_dark = 0x7F06032E;
    public final static int highlight_alpha_material_light = 0x7F06032F;
    public final static int hint_alpha_material_dark = 0x7F060330;
    public final static int hint_alpha_material_light = 0x7F060331;
    /**
     * hint_pressed_alpha_ names follow hint_alpha_ because "hint_p" sorts after "hint_a". Each
     * pair keeps dark before light.
     */
    public final static int hint_pressed_alpha_material_dark = 0x7F060332;
    public final static int hint_pressed_alpha_material_light = 0x7F060333;
    /**
     * The item_touch_helper_ entries run 0x7F060334 to 0x7F060336. swipe_escape_max_velocity comes
     * before swipe_escape_velocity because 'm' sorts before 'v'.
     */
    public final static int item_touch_helper_max_drag_scroll_per_frame = 0x7F060334;
    public final static int item_touch_helper_swipe_escape_max_velocity = 0x7F060335;
    public final static int item_touch_helper_swipe_escape_velocity = 0x7F060336;
    public final static int launcher_tab_text_margin = 0x7F060337;
    /**
     * mtrl_bottomappbar_fabOffsetEndMode (0x7F060338) sorts before
     * mtrl_bottomappbar_fab_cradle_margin because upper-case 'O' (79) is smaller than '_' (95).
     * Mixed-case names still follow plain character codes.
     */
    public final static int mtrl_bottomappbar_fabOffsetEndMode = 0x7F060338;
    public final static int mtrl_bottomappbar_fab_cradle_margin = 0x7F060339;
    public final static int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7F06033A;
    public final static int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7F06033B;
    public final static int mtrl_bottomappbar_height = 0x7F06033C;
    /**
     * Starts the mtrl_btn_ entries. mtrl_btn_disabled_elevation comes before mtrl_btn_disabled_z,
     * and mtrl_btn_z, the shortest suffix that starts with 'z', closes the run at 0x7F060352.
     */
    public final static int mtrl_btn_corner_radius = 0x7F06033D;
    public final static int mtrl_btn_dialog_btn_min_width = 0x7F06033E;
    public final static int mtrl_btn_disabled_elevation = 0x7F06033F;
    public final static int mtrl_btn_disabled_z = 0x7F060340;
    public final static int mtrl_btn_elevation = 0x7F060341;
    public final static int mtrl_btn_focused_z = 0x7F060342;
    public final static int mtrl_btn_hovered_z = 0x7F060343;
    public final static int mtrl_btn_icon_btn_padding_left = 0x7F060344;
    public final static int mtrl_btn_icon_padding = 0x7F060345;
    public final static int mtrl_btn_inset = 0x7F060346;
    public final static int mtrl_btn_letter_spacing = 0x7F060347;
    public final static int mtrl_btn_padding_bottom = 0x7F060348;
    public final static int mtrl_btn_padding_left = 0x7F060349;
    public final static int mtrl_btn_padding_right = 0x7F06034A;
    public final static int mtrl_btn_padding_top = 0x7F06034B;
    public final static int mtrl_btn_pressed_z = 0x7F06034C;
    public final static int mtrl_btn_stroke_size = 0x7F06034D;
    public final static int mtrl_btn_text_btn_icon_padding = 0x7F06034E;
    public final static int mtrl_btn_text_btn_padding_left = 0x7F06034F;
    public final static int mtrl_btn_text_btn_padding_right = 0x7F060350;
    public final static int mtrl_btn_text_size = 0x7F060351;
    public final static int mtrl_btn_z = 0x7F060352;
    public final static int mtrl_card_elevation = 0x7F060353;
    public final static int mtrl_card_spacing = 0x7F060354;
    public final static int mtrl_chip_pressed_translation_z = 0x7F060355;
    public final static int mtrl_chip_text_size = 0x7F060356;
    public final static int mtrl_fab_elevation = 0x7F060357;
    public final static int mtrl_fab_translation_z_hovered_focused = 0x7F060358;
    public final static int mtrl_fab_translation_z_pressed = 0x7F060359;
    public final static int mtrl_navigation_elevation = 0x7F06035A;
    public final static int mtrl_navigation_item_horizontal_padding = 0x7F06035B;
    public final static int mtrl_navigation_item_icon_padding = 0x7F06035C;
    public final static int mtrl_snackbar_background_corner_radius = 0x7F06035D;
    public final static int mtrl_snackbar_margin = 0x7F06035E;
    public final static int mtrl_textinput_box_bottom_offset = 0x7F06035F;
    public final static int mtrl_textinput_box_corner_radius_medium = 0x7F060360;
    public final static int mtrl_textinput_box_corner_radius_small = 0x7F060361;
    public final static int mtrl_textinput_box_label_cutout_padding = 0x7F060362;
    public final static int mtrl_textinput_box_padding_end = 0x7F060363;
    public final static int mtrl_textinput_box_stroke_width_default = 0x7F060364;
    public final static int mtrl_textinput_box_stroke_width_focused = 0x7F060365;
    public final static int mtrl_textinput_outline_box_expanded_padding = 0x7F060366;
    /**
     * mtrl_toolbar_default_height is 0x7F060367; the next field is two places higher.
     */
    public final static int mtrl_toolbar_default_height = 0x7F060367;
    /**
     * 0x7F060368 has no field here. The notification_ entries start at 0x7F060369 and continue
     * without a hole to notification_top_pad_large_text.
     */
    public final static int notification_action_icon_size = 0x7F060369;
    public final static int notification_action_text_size = 0x7F06036A;
    public final static int notification_big_circle_margin = 0x7F06036B;
    public final static int notification_content_margin_start = 0x7F06036C;
    public final static int notification_large_icon_height = 0x7F06036D;
    public final static int notification_large_icon_width = 0x7F06036E;
    public final static int notification_main_column_padding_top = 0x7F06036F;
    public final static int notification_media_narrow_margin = 0x7F060370;
    public final static int notification_right_icon_size = 0x7F060371;
    public final static int notification_right_side_padding_top = 0x7F060372;
    public final static int notification_small_icon_background_padding = 0x7F060373;
    public final static int notification_small_icon_size_as_large = 0x7F060374;
    public final static int notification_subtext_size = 0x7F060375;
    /**
     * notification_top_pad (0x7F060376) precedes notification_top_pad_large_text (0x7F060377)
     * because it is a prefix of the longer name.
     */
    public final static int notification_top_pad = 0x7F060376;
    public final static int notification_top_pad_large_text = 0x7F060377;
    public final static int photo_list_grid_view_margin = 0x7F060378;
    public final static int recv_avatar_image_width = 0x7F060379;
    /**
     * recv_msg_left_padding is 0x7F06037A; no field here holds the next two values.
     */
    public final static int recv_msg_left_padding = 0x7F06037A;
    /**
     * 0x7F06037B and 0x7F06037C are skipped. subtitle_ fields resume at 0x7F06037D and run to
     * 0x7F060380, one below the first t field.
     */
    public final static int subtitle_corner_radius = 0x7F06037D;
    public final static int subtitle_outline_width = 0x7F06037E;
    public final static int subtitle_shadow_offset = 0x7F06037F;
    public final static int subtitle_shadow_radius = 0x7F060380;
    /**
     * Opens the t run at 0x7F060381. Unlike the f run, t names carry either dp or sp, and a dp
     * name sorts before the sp name with the same number because 'd' (100) is smaller than 's'
     * (115).
     */
    public final static int t100dp = 0x7F060381;
    public final static int t101dp = 0x7F060382;
    public final static int t102dp = 0x7F060383;
    public final static int t103dp = 0x7F060384;
    public final static int t104dp = 0x7F060385;
    public final static int t105dp = 0x7F060386;
    public final static int t106dp = 0x7F060387;
    public final static int t107dp = 0x7F060388;
    public final static int t108dp = 0x7F060389;
    public final static int t109dp = 0x7F06038A;
    /**
     * Blank final; the static block gives it 0x7F06038B, between t109dp (0x7F06038A) and t10sp
     * (0x7F06038C). Because no initializer appears here, this field is not a constant expression
     * and cannot label a switch case.
     */
    public final static int t10dp;
    /**
     * t10sp is 0x7F06038C, one above t10dp. Each number from 10 through 30 that has an sp field
     * contributes twelve ids per block of names instead of eleven.
     */
    public final static int t10sp = 0x7F06038C;
    public final static int t110dp = 0x7F06038D;
    public final static int t111dp = 0x7F06038E;
    public final static int t112dp = 0x7F06038F;
    public final static int t113dp = 0x7F060390;
    public final static int t114dp = 0x7F060391;
    public final static int t115dp = 0x7F060392;
    public final static int t116dp = 0x7F060393;
    public final static int t117dp = 0x7F060394;
    public final static int t118dp = 0x7F060395;
    public final static int t119dp = 0x7F060396;
    /**
     * t11dp (0x7F060397) and t11sp (0x7F060398) follow t119dp; the block from t110dp to t11sp
     * spans 0x7F06038D to 0x7F060398, twelve values.
     */
    public final static int t11dp = 0x7F060397;
    public final static int t11sp = 0x7F060398;
    public final static int t120dp = 0x7F060399;
    public final static int t121dp = 0x7F06039A;
    public final static int t122dp = 0x7F06039B;
    public final static int t123dp = 0x7F06039C;
    public final static int t124dp = 0x7F06039D;
    public final static int t125dp = 0x7F06039E;
    public final static int t126dp = 0x7F06039F;
    public final static int t127dp = 0x7F0603A0;
    public final static int t128dp = 0x7F0603A1;
    public final static int t129dp = 0x7F0603A2;
    public final static int t12dp = 0x7F0603A3;
    public final static int t12sp = 0x7F0603A4;
    public final static int t130dp = 0x7F0603A5;
    public final static int t131dp = 0x7F0603A6;
    public final static int t132dp = 0x7F0603A7;
    public final static int t133dp = 0x7F0603A8;
    public final static int t134dp = 0x7F0603A9;
    public final static int t135dp = 0x7F0603AA;
    public final static int t136dp = 0x7F0603AB;
    public final static int t137dp = 0x7F0603AC;
    public final static int t138dp = 0x7F0603AD;
    public final static int t139dp = 0x7F0603AE;
    public final static int t13dp = 0x7F0603AF;
    public final static int t13sp = 0x7F0603B0;
    public final static int t140dp = 0x7F0603B1;
    public final static int t141dp = 0x7F0603B2;
    public final static int t142dp = 0x7F0603B3;
    public final static int t143dp = 0x7F0603B4;
    public final static int t144dp = 0x7F0603B5;
    public final static int t145dp = 0x7F0603B6;
    public final static int t146dp = 0x7F0603B7;
    public final static int t147dp = 0x7F0603B8;
    public final static int t148dp = 0x7F0603B9;
    public final static int t149dp = 0x7F0603BA;
    /**
     * Blank final; the static block sets 0x7F0603BB, after t149dp (0x7F0603BA) and before t14sp
     * (0x7F0603BC). Other classes read it through DimenIds at run time.
     */
    public final static int t14dp;
    public final static int t14sp = 0x7F0603BC;
    public final static int t150dp = 0x7F0603BD;
    public final static int t151dp = 0x7F0603BE;
    public final static int t152dp = 0x7F0603BF;
    public final static int t153dp = 0x7F0603C0;
    public final static int t154dp = 0x7F0603C1;
    public final static int t155dp = 0x7F0603C2;
    public final static int t156dp = 0x7F0603C3;
    public final static int t157dp = 0x7F0603C4;
    public final static int t158dp = 0x7F0603C5;
    public final static int t159dp = 0x7F0603C6;
    public final static int t15dp = 0x7F0603C7;
    public final static int t15sp = 0x7F0603C8;
    public final static int t160dp = 0x7F0603C9;
    public final static int t161dp = 0x7F0603CA;
    public final static int t162dp = 0x7F0603CB;
    public final static int t163dp = 0x7F0603CC;
    public final static int t164dp = 0x7F0603CD;
    public final static int t165dp = 0x7F0603CE;
    public final static int t166dp = 0x7F0603CF;
    public final static int t167dp = 0x7F0603D0;
    public final static int t168dp = 0x7F0603D1;
    public final static int t169dp = 0x7F0603D2;
    public final static int t16dp = 0x7F0603D3;
    /**
     * Blank final; the static block assigns 0x7F0603D4, between t16dp (0x7F0603D3) and t170dp
     * (0x7F0603D5). An sp name closes its block here, because "t16s" sorts after "t16d" and before
     * "t17".
     */
    public final static int t16sp;
    public final static int t170dp = 0x7F0603D5;
    public final static int t171dp = 0x7F0603D6;
    public final static int t172dp = 0x7F0603D7;
    public final static int t173dp = 0x7F0603D8;
    public final static int t174dp = 0x7F0603D9;
    public final static int t175dp = 0x7F0603DA;
    public final static int t176dp = 0x7F0603DB;
    public final static int t177dp = 0x7F0603DC;
    public final static int t178dp = 0x7F0603DD;
    public final static int t179dp = 0x7F0603DE;
    public final static int t17dp = 0x7F0603DF;
    public final static int t17sp = 0x7F0603E0;
    public final static int t180dp = 0x7F0603E1;
    public final static int t181dp = 0x7F0603E2;
    public final static int t182dp = 0x7F0603E3;
    public final static int t183dp = 0x7F0603E4;
    public final static int t184dp = 0x7F0603E5;
    public final static int t185dp = 0x7F0603E6;
    public final static int t186dp = 0x7F0603E7;
    public final static int t187dp = 0x7F0603E8;
    public final static int t188dp = 0x7F0603E9;
    public final static int t189dp = 0x7F0603EA;
    public final static int t18dp = 0x7F0603EB;
    /**
     * Blank final; its value 0x7F0603EC comes from the static block, right after t18dp
     * (0x7F0603EB) and before t190dp (0x7F0603ED). Until the class is initialized it reads as
     * zero.
     */
    public final static int t18sp;
    public final static int t190dp = 0x7F0603ED;
    public final static int t191dp = 0x7F0603EE;
    public final static int t192dp = 0x7F0603EF;
    public final static int t193dp = 0x7F0603F0;
    public final static int t194dp = 0x7F0603F1;
    public final static int t195dp = 0x7F0603F2;
    public final static int t196dp = 0x7F0603F3;
    public final static int t197dp = 0x7F0603F4;
    public final static int t198dp = 0x7F0603F5;
    public final static int t199dp = 0x7F0603F6;
    public final static int t19dp = 0x7F0603F7;
    public final static int t19sp = 0x7F0603F8;
    /**
     * t1dp is 0x7F0603F9, after t19sp and before t200dp. There is no t1sp, so t1dp directly
     * precedes the 200s.
     */
    public final static int t1dp = 0x7F0603F9;
    public final static int t200dp = 0x7F0603FA;
    public final static int t201dp = 0x7F0603FB;
    public final static int t202dp = 0x7F0603FC;
    public final static int t203dp = 0x7F0603FD;
    public final static int t204dp = 0x7F0603FE;
    public final static int t205dp = 0x7F0603FF;
    public final static int t206dp = 0x7F060400;
    public final static int t207dp = 0x7F060401;
    public final static int t208dp = 0x7F060402;
    public final static int t209dp = 0x7F060403;
    /**
     * Blank final given 0x7F060404 in the static block, between t209dp (0x7F060403) and t20sp
     * (0x7F060405).
     */
    public final static int t20dp;
    public final static int t20sp = 0x7F060405;
    public final static int t210dp = 0x7F060406;
    public final static int t211dp = 0x7F060407;
    public final static int t212dp = 0x7F060408;
    public final static int t213dp = 0x7F060409;
    public final static int t214dp = 0x7F06040A;
    public final static int t215dp = 0x7F06040B;
    public final static int t216dp = 0x7F06040C;
    public final static int t217dp = 0x7F06040D;
    public final static int t218dp = 0x7F06040E;
    public final static int t219dp = 0x7F06040F;
    public final static int t21dp = 0x7F060410;
    public final static int t21sp = 0x7F060411;
    public final static int t220dp = 0x7F060412;
    public final static int t221dp = 0x7F060413;
    public final static int t222dp = 0x7F060414;
    public final static int t223dp = 0x7F060415;
    public final static int t224dp = 0x7F060416;
    public final static int t225dp = 0x7F060417;
    public final static int t226dp = 0x7F060418;
    public final static int t227dp = 0x7F060419;
    public final static int t228dp = 0x7F06041A;
    public final static int t229dp = 0x7F06041B;
    public final static int t22dp = 0x7F06041C;
    public final static int t22sp = 0x7F06041D;
    /**
     * Blank final given 0x7F06041E, between t22sp (0x7F06041D) and t231dp (0x7F06041F). It cannot
     * be used as a case label, unlike t231dp beside it.
     */
    public final static int t230dp;
    public final static int t231dp = 0x7F06041F;
    public final static int t232dp = 0x7F060420;
    public final static int t233dp = 0x7F060421;
    public final static int t234dp = 0x7F060422;
    public final static int t235dp = 0x7F060423;
    public final static int t236dp = 0x7F060424;
    public final static int t237dp = 0x7F060425;
    public final static int t238dp = 0x7F060426;
    public final static int t239dp = 0x7F060427;
    public final static int t23dp = 0x7F060428;
    public final static int t23sp = 0x7F060429;
    public final static int t240dp = 0x7F06042A;
    public final static int t241dp = 0x7F06042B;
    public final static int t242dp = 0x7F06042C;
    public final static int t243dp = 0x7F06042D;
    public final static int t244dp = 0x7F06042E;
    public final static int t245dp = 0x7F06042F;
    public final static int t246dp = 0x7F060430;
    public final static int t247dp = 0x7F060431;
    public final static int t248dp = 0x7F060432;
    public final static int t249dp = 0x7F060433;
    public final static int t24dp = 0x7F060434;
    public final static int t24sp = 0x7F060435;
    public final static int t250dp = 0x7F060436;
    public final static int t251dp = 0x7F060437;
    public final static int t252dp = 0x7F060438;
    public final static int t253dp = 0x7F060439;
    public final static int t254dp = 0x7F06043A;
    public final static int t255dp = 0x7F06043B;
    public final static int t256dp = 0x7F06043C;
    public final static int t257dp = 0x7F06043D;
    public final static int t258dp = 0x7F06043E;
    public final static int t259dp = 0x7F06043F;
    public final static int t25dp = 0x7F060440;
    public final static int t25sp = 0x7F060441;
    public final static int t260dp = 0x7F060442;
    public final static int t261dp = 0x7F060443;
    public final static int t262dp = 0x7F060444;
    public final static int t263dp = 0x7F060445;
    public final static int t264dp = 0x7F060446;
    public final static int t265dp = 0x7F060447;
    public final static int t266dp = 0x7F060448;
    public final static int t267dp = 0x7F060449;
    public final static int t268dp = 0x7F06044A;
    public final static int t269dp = 0x7F06044B;
    public final static int t26dp = 0x7F06044C;
    public final static int t26sp = 0x7F06044D;
    public final static int t270dp = 0x7F06044E;
    public final static int t271dp = 0x7F06044F;
    public final static int t272dp = 0x7F060450;
    public final static int t273dp = 0x7F060451;
    public final static int t274dp = 0x7F060452;
    public final static int t275dp = 0x7F060453;
    public final static int t276dp = 0x7F060454;
    public final static int t277dp = 0x7F060455;
    public final static int t278dp = 0x7F060456;
    public final static int t279dp = 0x7F060457;
    public final static int t27dp = 0x7F060458;
    public final static int t27sp = 0x7F060459;
    public final static int t280dp = 0x7F06045A;
    public final static int t281dp = 0x7F06045B;
    public final static int t282dp = 0x7F06045C;
    public final static int t283dp = 0x7F06045D;
    public final static int t284dp = 0x7F06045E;
    public final static int t285dp = 0x7F06045F;
    public final static int t286dp = 0x7F060460;
    public final static int t287dp = 0x7F060461;
    public final static int t288dp = 0x7F060462;
    public final static int t289dp = 0x7F060463;
    public final static int t28dp = 0x7F060464;
    public final static int t28sp = 0x7F060465;
    public final static int t290dp = 0x7F060466;
    public final static int t291dp = 0x7F060467;
    public final static int t292dp = 0x7F060468;
    public final static int t293dp = 0x7F060469;
    public final static int t294dp = 0x7F06046A;
    public final static int t295dp = 0x7F06046B;
    public final static int t296dp = 0x7F06046C;
    public final static int t297dp = 0x7F06046D;
    public final static int t298dp = 0x7F06046E;
    public final static int t299dp = 0x7F06046F;
    public final static int t29dp = 0x7F060470;
    public final static int t29sp = 0x7F060471;
    /**
     * Blank final given 0x7F060472, after t29sp (0x7F060471) and before t300dp (0x7F060473). This
     * is the last slot for the names that start with 2.
     */
    public final static int t2dp;
    /**
     * t300dp (0x7F060473) sorts before t30dp and t30sp. t30sp is the last sp name with a two-digit
     * number; after it the sp names reappear only with t8sp and t9sp.
     */
    public final static int t300dp = 0x7F060473;
    public final static int t30dp = 0x7F060474;
    public final static int t30sp = 0x7F060475;
    public final static int t313dp = 0x7F060476;
    public final static int t316dp = 0x7F060477;
    public final static int t31dp = 0x7F060478;
    public final static int t320dp = 0x7F060479;
    /**
     * Blank final; the static block gives 0x7F06047A, between t320dp (0x7F060479) and t330dp
     * (0x7F06047B).
     */
    public final static int t32dp;
    public final static int t330dp = 0x7F06047B;
    public final static int t333dp = 0x7F06047C;
    public final static int t33dp = 0x7F06047D;
    public final static int t340dp = 0x7F06047E;
    public final static int t34dp = 0x7F06047F;
    public final static int t35dp = 0x7F060480;
    public final static int t360dp = 0x7F060481;
    public final static int t36dp = 0x7F060482;
    public final static int t37dp = 0x7F060483;
    public final static int t380dp = 0x7F060484;
    /**
     * Blank final; static value 0x7F060485, between t380dp (0x7F060484) and t39dp (0x7F060486).
     */
    public final static int t38dp;
    public final static int t39dp = 0x7F060486;
    /**
     * Blank final; static value 0x7F060487, which comes after t39dp and right before t400dp.
     * One-digit names close their group here too, just as in the f run.
     */
    public final static int t3dp;
    /**
     * t400dp (0x7F060488) has no f400dp or f_400dp counterpart in this class. It is the reason
     * t40dp lands one place later than a straight copy of the f layout would put it.
     */
    public final static int t400dp = 0x7F060488;
    /**
     * Blank final; static value 0x7F060489, directly after t400dp, since "t400" sorts before
     * "t40d".
     */
    public final static int t40dp;
    public final static int t41dp = 0x7F06048A;
    public final static int t422dp = 0x7F06048B;
    public final static int t42dp = 0x7F06048C;
    public final static int t430dp = 0x7F06048D;
    public final static int t43dp = 0x7F06048E;
    public final static int t44dp = 0x7F06048F;
    public final static int t45dp = 0x7F060490;
    /**
     * Blank final; static value 0x7F060491, between t45dp (0x7F060490) and t47dp (0x7F060492).
     */
    public final static int t46dp;
    public final static int t47dp = 0x7F060492;
    public final static int t480dp = 0x7F060493;
    /**
     * Blank final; static value 0x7F060494, after t480dp (0x7F060493) and before t49dp
     * (0x7F060495).
     */
    public final static int t48dp;
    public final static int t49dp = 0x7F060495;
    /**
     * Blank final; static value 0x7F060496, closing the names that start with 4 just before t50dp
     * (0x7F060497).
     */
    public final static int t4dp;
    public final static int t50dp = 0x7F060497;
    public final static int t51dp = 0x7F060498;
    public final static int t52dp = 0x7F060499;
    public final static int t53dp = 0x7F06049A;
    public final static int t54dp = 0x7F06049B;
    public final static int t55dp = 0x7F06049C;
    public final static int t56dp = 0x7F06049D;
    public final static int t57dp = 0x7F06049E;
    /**
     * t58dp, t59dp and t5dp are three blank finals in a row. The static block gives them the
     * consecutive values 0x7F06049F, 0x7F0604A0 and 0x7F0604A1, filling the space between t57dp
     * (0x7F06049E) and t60dp (0x7F0604A2).
     */
    public final static int t58dp;
    public final static int t59dp;
    /**
     * t5dp sorts after t59dp because 'd' ranks above '9', which is why it takes the third of the
     * three consecutive static-block values.
     */
    public final static int t5dp;
    public final static int t60dp = 0x7F0604A2;
    public final static int t61dp = 0x7F0604A3;
    public final static int t62dp = 0x7F0604A4;
    public final static int t63dp = 0x7F0604A5;
    public final static int t640dp = 0x7F0604A6;
    public final static int t64dp = 0x7F0604A7;
    public final static int t65dp = 0x7F0604A8;
    public final static int t66dp = 0x7F0604A9;
    public final static int t67dp = 0x7F0604AA;
    /**
     * Blank final; static value 0x7F0604AB, between t67dp (0x7F0604AA) and t69dp (0x7F0604AC).
     */
    public final static int t68dp;
    public final static int t69dp = 0x7F0604AC;
    public final static int t6dp = 0x7F0604AD;
    public final static int t70dp = 0x7F0604AE;
    public final static int t71dp = 0x7F0604AF;
    public final static int t72dp = 0x7F0604B0;
    public final static int t73dp = 0x7F0604B1;
    public final static int t74dp = 0x7F0604B2;
    public final static int t75dp = 0x7F0604B3;
    public final static int t76dp = 0x7F0604B4;
    public final static int t77dp = 0x7F0604B5;
    public final static int t78dp = 0x7F0604B6;
    public final static int t79dp = 0x7F0604B7;
    public final static int t7dp = 0x7F0604B8;
    public final static int t80dp = 0x7F0604B9;
    public final static int t81dp = 0x7F0604BA;
    public final static int t82dp = 0x7F0604BB;
    public final static int t83dp = 0x7F0604BC;
    /**
     * Blank final; static value 0x7F0604BD, between t83dp (0x7F0604BC) and t85dp (0x7F0604BE).
     */
    public final static int t84dp;
    public final static int t85dp = 0x7F0604BE;
    public final static int t86dp = 0x7F0604BF;
    public final static int t87dp = 0x7F0604C0;
    public final static int t88dp = 0x7F0604C1;
    public final static int t89dp = 0x7F0604C2;
    public final static int t8dp = 0x7F0604C3;
    /**
     * t8sp is 0x7F0604C4, directly after t8dp. Only 8 and 9 have sp names among the one-digit
     * numbers, so only their blocks close on an sp entry.
     */
    public final static int t8sp = 0x7F0604C4;
    /**
     * Blank final; static value 0x7F0604C5, after t8sp and before t91dp (0x7F0604C6). "t90" sorts
     * after "t8s" because '9' sorts after '8' at the second character.
     */
    public final static int t90dp;
    public final static int t91dp = 0x7F0604C6;
    public final static int t92dp = 0x7F0604C7;
    public final static int t93dp = 0x7F0604C8;
    public final static int t94dp = 0x7F0604C9;
    public final static int t95dp = 0x7F0604CA;
    public final static int t96dp = 0x7F0604CB;
    public final static int t97dp = 0x7F0604CC;
    public final static int t98dp = 0x7F0604CD;
    public final static int t99dp = 0x7F0604CE;
    public final static int t9dp = 0x7F0604CF;
    /**
     * t9sp, at 0x7F0604D0, is the last of the t run; t_100dp follows because '_' sorts after every
     * digit.
     */
    public final static int t9sp = 0x7F0604D0;
    /**
     * Opens the t_ run at 0x7F0604D1, with every value inline. The dp and sp pairing and the
     * character order match the t run, but none of these fields depends on the static block, so
     * all of them are compile-time constants.
     */
    public final static int t_100dp = 0x7F0604D1;
    public final static int t_101dp = 0x7F0604D2;
    public final static int t_102dp = 0x7F0604D3;
    public final static int t_103dp = 0x7F0604D4;
    public final static int t_104dp = 0x7F0604D5;
    public final static int t_105dp = 0x7F0604D6;
    public final static int t_106dp = 0x7F0604D7;
    public final static int t_107dp = 0x7F0604D8;
    public final static int t_108dp = 0x7F0604D9;
    public final static int t_109dp = 0x7F0604DA;
    /**
     * t_10dp (0x7F0604DB) and t_10sp (0x7F0604DC) follow t_109dp, the same twelve-per-block layout
     * as t10dp and t10sp.
     */
    public final static int t_10dp = 0x7F0604DB;
    public final static int t_10sp = 0x7F0604DC;
    public final static int t_110dp = 0x7F0604DD;
    public final static int t_111dp = 0x7F0604DE;
    public final static int t_112dp = 0x7F0604DF;
    public final static int t_113dp = 0x7F0604E0;
    public final static int t_114dp = 0x7F0604E1;
    public final static int t_115dp = 0x7F0604E2;
    public final static int t_116dp = 0x7F0604E3;
    public final static int t_117dp = 0x7F0604E4;
    public final static int t_118dp = 0x7F0604E5;
    public final static int t_119dp = 0x7F0604E6;
    public final static int t_11dp = 0x7F0604E7;
    public final static int t_11sp = 0x7F0604E8;
    public final static int t_120dp = 0x7F0604E9;
    public final static int t_121dp = 0x7F0604EA;
    public final static int t_122dp = 0x7F0604EB;
    public final static int t_123dp = 0x7F0604EC;
    public final static int t_124dp = 0x7F0604ED;
    public final static int t_125dp = 0x7F0604EE;
    public final static int t_126dp = 0x7F0604EF;
    public final static int t_127dp = 0x7F0604F0;
    public final static int t_128dp = 0x7F0604F1;
    public final static int t_129dp = 0x7F0604F2;
    public final static int t_12dp = 0x7F0604F3;
    public final static int t_12sp = 0x7F0604F4;
    public final static int t_130dp = 0x7F0604F5;
    public final static int t_131dp = 0x7F0604F6;
    public final static int t_132dp = 0x7F0604F7;
    public final static int t_133dp = 0x7F0604F8;
    public final static int t_134dp = 0x7F0604F9;
    public final static int t_135dp = 0x7F0604FA;
    public final static int t_136dp = 0x7F0604FB;
    public final static int t_137dp = 0x7F0604FC;
    public final static int t_138dp = 0x7F0604FD;
    public final static int t_139dp = 0x7F0604FE;
    public final static int t_13dp = 0x7F0604FF;
    public final static int t_13sp = 0x7F060500;
    public final static int t_140dp = 0x7F060501;
    public final static int t_141dp = 0x7F060502;
    public final static int t_142dp = 0x7F060503;
    public final static int t_143dp = 0x7F060504;
    public final static int t_144dp = 0x7F060505;
    public final static int t_145dp = 0x7F060506;
    public final static int t_146dp = 0x7F060507;
    public final static int t_147dp = 0x7F060508;
    public final static int t_148dp = 0x7F060509;
    public final static int t_149dp = 0x7F06050A;
    public final static int t_14dp = 0x7F06050B;
    public final static int t_14sp = 0x7F06050C;
    public final static int t_150dp = 0x7F06050D;
    public final static int t_151dp = 0x7F06050E;
    public final static int t_152dp = 0x7F06050F;
    public final static int t_153dp = 0x7F060510;
    public final static int t_154dp = 0x7F060511;
    public final static int t_155dp = 0x7F060512;
    public final static int t_156dp = 0x7F060513;
    public final static int t_157dp = 0x7F060514;
    public final static int t_158dp = 0x7F060515;
    public final static int t_159dp = 0x7F060516;
    public final static int t_15dp = 0x7F060517;
    public final static int t_15sp = 0x7F060518;
    public final static int t_160dp = 0x7F060519;
    public final static int t_161dp = 0x7F06051A;
    public final static int t_162dp = 0x7F06051B;
    public final static int t_163dp = 0x7F06051C;
    public final static int t_164dp = 0x7F06051D;
    public final static int t_165dp = 0x7F06051E;
    public final static int t_166dp = 0x7F06051F;
    public final static int t_167dp = 0x7F060520;
    public final static int t_168dp = 0x7F060521;
    public final static int t_169dp = 0x7F060522;
    public final static int t_16dp = 0x7F060523;
    public final static int t_16sp = 0x7F060524;
    public final static int t_170dp = 0x7F060525;
    public final static int t_171dp = 0x7F060526;
    public final static int t_172dp = 0x7F060527;
    public final static int t_173dp = 0x7F060528;
    public final static int t_174dp = 0x7F060529;
    public final static int t_175dp = 0x7F06052A;
    public final static int t_176dp = 0x7F06052B;
    public final static int t_177dp = 0x7F06052C;
    public final static int t_178dp = 0x7F06052D;
    public final static int t_179dp = 0x7F06052E;
    public final static int t_17dp = 0x7F06052F;
    public final static int t_17sp = 0x7F060530;
    public final static int t_180dp = 0x7F060531;
    public final static int t_181dp = 0x7F060532;
    public final static int t_182dp = 0x7F060533;
    public final static int t_183dp = 0x7F060534;
    public final static int t_184dp = 0x7F060535;
    public final static int t_185dp = 0x7F060536;
    public final static int t_186dp = 0x7F060537;
    public final static int t_187dp = 0x7F060538;
    public final static int t_188dp = 0x7F060539;
    public final static int t_189dp = 0x7F06053A;
    public final static int t_18dp = 0x7F06053B;
    public final static int t_18sp = 0x7F06053C;
    public final static int t_190dp = 0x7F06053D;
    public final static int t_191dp = 0x7F06053E;
    public final static int t_192dp = 0x7F06053F;
    public final static int t_193dp = 0x7F060540;
    public final static int t_194dp = 0x7F060541;
    public final static int t_195dp = 0x7F060542;
    public final static int t_196dp = 0x7F060543;
    public final static int t_197dp = 0x7F060544;
    public final static int t_198dp = 0x7F060545;
    public final static int t_199dp = 0x7F060546;
    public final static int t_19dp = 0x7F060547;
    public final static int t_19sp = 0x7F060548;
    /**
     * t_1dp is 0x7F060549, after t_19sp and before t_200dp, mirroring t1dp.
     */
    public final static int t_1dp = 0x7F060549;
    public final static int t_200dp = 0x7F06054A;
    public final static int t_201dp = 0x7F06054B;
    public final static int t_202dp = 0x7F06054C;
    public final static int t_203dp = 0x7F06054D;
    public final static int t_204dp = 0x7F06054E;
    public final static int t_205dp = 0x7F06054F;
    public final static int t_206dp = 0x7F060550;
    public final static int t_207dp = 0x7F060551;
    public final static int t_208dp = 0x7F060552;
    public final static int t_209dp = 0x7F060553;
    public final static int t_20dp = 0x7F060554;
    public final static int t_20sp = 0x7F060555;
    public final static int t_210dp = 0x7F060556;
    public final static int t_211dp = 0x7F060557;
    public final static int t_212dp = 0x7F060558;
    public final static int t_213dp = 0x7F060559;
    public final static int t_214dp = 0x7F06055A;
    public final static int t_215dp = 0x7F06055B;
    public final static int t_216dp = 0x7F06055C;
    public final static int t_217dp = 0x7F06055D;
    public final static int t_218dp = 0x7F06055E;
    public final static int t_219dp = 0x7F06055F;
    public final static int t_21dp = 0x7F060560;
    public final static int t_21sp = 0x7F060561;
    public final static int t_220dp = 0x7F060562;
    public final static int t_221dp = 0x7F060563;
    public final static int t_222dp = 0x7F060564;
    public final static int t_223dp = 0x7F060565;
    public final static int t_224dp = 0x7F060566;
    public final static int t_225dp = 0x7F060567;
    public final static int t_226dp = 0x7F060568;
    public final static int t_227dp = 0x7F060569;
    public final static int t_228dp = 0x7F06056A;
    public final static int t_229dp = 0x7F06056B;
    public final static int t_22dp = 0x7F06056C;
    public final static int t_22sp = 0x7F06056D;
    public final static int t_230dp = 0x7F06056E;
    public final static int t_231dp = 0x7F06056F;
    public final static int t_232dp = 0x7F060570;
    public final static int t_233dp = 0x7F060571;
    public final static int t_234dp = 0x7F060572;
    public final static int t_235dp = 0x7F060573;
    public final static int t_236dp = 0x7F060574;
    public final static int t_237dp = 0x7F060575;
    public final static int t_238dp = 0x7F060576;
    public final static int t_239dp = 0x7F060577;
    public final static int t_23dp = 0x7F060578;
    public final static int t_23sp = 0x7F060579;
    public final static int t_240dp = 0x7F06057A;
    public final static int t_241dp = 0x7F06057B;
    public final static int t_242dp = 0x7F06057C;
    public final static int t_243dp = 0x7F06057D;
    public final static int t_244dp = 0x7F06057E;
    public final static int t_245dp = 0x7F06057F;
    public final static int t_246dp = 0x7F060580;
    public final static int t_247dp = 0x7F060581;
    public final static int t_248dp = 0x7F060582;
    public final static int t_249dp = 0x7F060583;
    public final static int t_24dp = 0x7F060584;
    public final static int t_24sp = 0x7F060585;
    public final static int t_250dp = 0x7F060586;
    public final static int t_251dp = 0x7F060587;
    public final static int t_252dp = 0x7F060588;
    public final static int t_253dp = 0x7F060589;
    public final static int t_254dp = 0x7F06058A;
    public final static int t_255dp = 0x7F06058B;
    public final static int t_256dp = 0x7F06058C;
    public final static int t_257dp = 0x7F06058D;
    public final static int t_258dp = 0x7F06058E;
    public final static int t_259dp = 0x7F06058F;
    public final static int t_25dp = 0x7F060590;
    public final static int t_25sp = 0x7F060591;
    public final static int t_260dp = 0x7F060592;
    public final static int t_261dp = 0x7F060593;
    public final static int t_262dp = 0x7F060594;
    public final static int t_263dp = 0x7F060595;
    public final static int t_264dp = 0x7F060596;
    public final static int t_265dp = 0x7F060597;
    public final static int t_266dp = 0x7F060598;
    public final static int t_267dp = 0x7F060599;
    public final static int t_268dp = 0x7F06059A;
    public final static int t_269dp = 0x7F06059B;
    public final static int t_26dp = 0x7F06059C;
    public final static int t_26sp = 0x7F06059D;
    public final static int t_270dp = 0x7F06059E;
    public final static int t_271dp = 0x7F06059F;
    public final static int t_272dp = 0x7F0605A0;
    public final static int t_273dp = 0x7F0605A1;
    public final static int t_274dp = 0x7F0605A2;
    public final static int t_275dp = 0x7F0605A3;
    public final static int t_276dp = 0x7F0605A4;
    public final static int t_277dp = 0x7F0605A5;
    public final static int t_278dp = 0x7F0605A6;
    public final static int t_279dp = 0x7F0605A7;
    public final static int t_27dp = 0x7F0605A8;
    public final static int t_27sp = 0x7F0605A9;
    public final static int t_280dp = 0x7F0605AA;
    public final static int t_281dp = 0x7F0605AB;
    public final static int t_282dp = 0x7F0605AC;
    public final static int t_283dp = 0x7F0605AD;
    public final static int t_284dp = 0x7F0605AE;
    public final static int t_285dp = 0x7F0605AF;
    public final static int t_286dp = 0x7F0605B0;
    public final static int t_287dp = 0x7F0605B1;
    public final static int t_288dp = 0x7F0605B2;
    public final static int t_289dp = 0x7F0605B3;
    public final static int t_28dp = 0x7F0605B4;
    public final static int t_28sp = 0x7F0605B5;
    public final static int t_290dp = 0x7F0605B6;
    public final static int t_291dp = 0x7F0605B7;
    public final static int t_292dp = 0x7F0605B8;
    public final static int t_293dp = 0x7F0605B9;
    public final static int t_294dp = 0x7F0605BA;
    public final static int t_295dp = 0x7F0605BB;
    public final static int t_296dp = 0x7F0605BC;
    public final static int t_297dp = 0x7F0605BD;
    public final static int t_298dp = 0x7F0605BE;
    public final static int t_299dp = 0x7F0605BF;
    public final static int t_29dp = 0x7F0605C0;
    public final static int t_29sp = 0x7F0605C1;
    /**
     * t_2dp (0x7F0605C2) closes the names that start with 2 before t_300dp; unlike t2dp its value
     * is inline.
     */
    public final static int t_2dp = 0x7F0605C2;
    public final static int t_300dp = 0x7F0605C3;
    public final static int t_30dp = 0x7F0605C4;
    public final static int t_30sp = 0x7F0605C5;
    public final static int t_313dp = 0x7F0605C6;
    public final static int t_316dp = 0x7F0605C7;
    public final static int t_31dp = 0x7F0605C8;
    public final static int t_320dp = 0x7F0605C9;
    public final static int t_32dp = 0x7F0605CA;
    public final static int t_330dp = 0x7F0605CB;
    public final static int t_333dp = 0x7F0605CC;
    public final static int t_33dp = 0x7F0605CD;
    public final static int t_340dp = 0x7F0605CE;
    public final static int t_34dp = 0x7F0605CF;
    public final static int t_35dp = 0x7F0605D0;
    public final static int t_360dp = 0x7F0605D1;
    public final static int t_36dp = 0x7F0605D2;
    public final static int t_37dp = 0x7F0605D3;
    public final static int t_380dp = 0x7F0605D4;
    public final static int t_38dp = 0x7F0605D5;
    public final static int t_39dp = 0x7F0605D6;
    public final static int t_3dp = 0x7F0605D7;
    /**
     * t_400dp (0x7F0605D8) is the t_ counterpart of t400dp and, like it, pushes t_40dp one place
     * later.
     */
    public final static int t_400dp = 0x7F0605D8;
    public final static int t_40dp = 0x7F0605D9;
    public final static int t_41dp = 0x7F0605DA;
    public final static int t_422dp = 0x7F0605DB;
    public final static int t_42dp = 0x7F0605DC;
    public final static int t_430dp = 0x7F0605DD;
    public final static int t_43dp = 0x7F0605DE;
    public final static int t_44dp = 0x7F0605DF;
    public final static int t_45dp = 0x7F0605E0;
    public final static int t_46dp = 0x7F0605E1;
    public final static int t_47dp = 0x7F0605E2;
    public final static int t_480dp = 0x7F0605E3;
    public final static int t_48dp = 0x7F0605E4;
    public final static int t_49dp = 0x7F0605E5;
    public final static int t_4dp = 0x7F0605E6;
    public final static int t_50dp = 0x7F0605E7;
    public final static int t_51dp = 0x7F0605E8;
    public final static int t_52dp = 0x7F0605E9;
    public final static int t_53dp = 0x7F0605EA;
    public final static int t_54dp = 0x7F0605EB;
    public final static int t_55dp = 0x7F0605EC;
    public final static int t_56dp = 0x7F0605ED;
    public final static int t_57dp = 0x7F0605EE;
    public final static int t_58dp = 0x7F0605EF;
    public final static int t_59dp = 0x7F0605F0;
    public final static int t_5dp = 0x7F0605F1;
    public final static int t_60dp = 0x7F0605F2;
    public final static int t_61dp = 0x7F0605F3;
    public final static int t_62dp = 0x7F0605F4;
    public final static int t_63dp = 0x7F0605F5;
    public final static int t_640dp = 0x7F0605F6;
    public final static int t_64dp = 0x7F0605F7;
    public final static int t_65dp = 0x7F0605F8;
    public final static int t_66dp = 0x7F0605F9;
    public final static int t_67dp = 0x7F0605FA;
    public final static int t_68dp = 0x7F0605FB;
    public final static int t_69dp = 0x7F0605FC;
    public final static int t_6dp = 0x7F0605FD;
    public final static int t_70dp = 0x7F0605FE;
    public final static int t_71dp = 0x7F0605FF;
    public final static int t_72dp = 0x7F060600;
    public final static int t_73dp = 0x7F060601;
    public final static int t_74dp = 0x7F060602;
    public final static int t_75dp = 0x7F060603;
    public final static int t_76dp = 0x7F060604;
    public final static int t_77dp = 0x7F060605;
    public final static int t_78dp = 0x7F060606;
    public final static int t_79dp = 0x7F060607;
    public final static int t_7dp = 0x7F060608;
    public final static int t_80dp = 0x7F060609;
    public final static int t_81dp = 0x7F06060A;
    public final static int t_82dp = 0x7F06060B;
    public final static int t_83dp = 0x7F06060C;
    public final static int t_84dp = 0x7F06060D;
    public final static int t_85dp = 0x7F06060E;
    public final static int t_86dp = 0x7F06060F;
    public final static int t_87dp = 0x7F060610;
    public final static int t_88dp = 0x7F060611;
    public final static int t_89dp = 0x7F060612;
    public final static int t_8dp = 0x7F060613;
    public final static int t_8sp = 0x7F060614;
    public final static int t_90dp = 0x7F060615;
    public final static int t_91dp = 0x7F060616;
    public final static int t_92dp = 0x7F060617;
    public final static int t_93dp = 0x7F060618;
    public final static int t_94dp = 0x7F060619;
    public final static int t_95dp = 0x7F06061A;
    public final static int t_96dp = 0x7F06061B;
    public final static int t_97dp = 0x7F06061C;
    public final static int t_98dp = 0x7F06061D;
    public final static int t_99dp = 0x7F06061E;
    public final static int t_9dp = 0x7F06061F;
    /**
     * t_9sp, at 0x7F060620, ends the t_ run; t_ spans 0x7F0604D1 to 0x7F060620.
     */
    public final static int t_9sp = 0x7F060620;
    /**
     * 0x7F060621 through 0x7F060623 have no field here. text_size_ resumes at 0x7F060624; "text"
     * sorts after "t_" because 'e' (101) is larger than '_' (95).
     */
    public final static int text_size_message_time = 0x7F060624;
    public final static int text_size_small = 0x7F060625;
    /**
     * The tooltip_ entries run from 0x7F060626 to 0x7F06062D. tooltip_y_offset_non_touch comes
     * before tooltip_y_offset_touch because 'n' sorts before 't'.
     */
    public final static int tooltip_corner_radius = 0x7F060626;
    public final static int tooltip_horizontal_padding = 0x7F060627;
    public final static int tooltip_margin = 0x7F060628;
    public final static int tooltip_precise_anchor_extra_offset = 0x7F060629;
    public final static int tooltip_precise_anchor_threshold = 0x7F06062A;
    public final static int tooltip_vertical_padding = 0x7F06062B;
    public final static int tooltip_y_offset_non_touch = 0x7F06062C;
    public final static int tooltip_y_offset_touch = 0x7F06062D;
    public final static int touch_image_tool_height = 0x7F06062E;
    /**
     * Holds the highest literal value in the class, 0x7F06062F. touch_image_tool_height precedes
     * it by one, since 'h' sorts before 'w'.
     */
    public final static int touch_image_tool_width = 0x7F06062F;

    /** Not pinned: the id aapt gives fixedDp360 (a 360dp width reference). */
    public final static int fixedDp360 = R.dimen.fixedDp360;

    static {
        // Java runs this block once, when DimenIds is first initialized, after the fixedDp360
        // initializer that is written above it. Each of the 28 blank finals must be assigned
        // exactly once here: the compiler rejects the class if one is missed or set twice. This
        // line fills the hole between f13dp (0x7F0600DC) and f141dp (0x7F0600DE), keeping the name
        // order unbroken.
        f140dp = 0x7F0600DD;
        // 0x7F060119 lies between f194dp (0x7F060118) and f196dp (0x7F06011A). Deleting this line
        // would fail compilation, because f195dp would stay unassigned.
        f195dp = 0x7F060119;
        // 0x7F06014C lies between f23dp (0x7F06014B) and f241dp (0x7F06014D). "f240" sorts after
        // "f23d" because '4' is larger than '3' at the third character.
        f240dp = 0x7F06014C;
        // 0x7F060194 lies between f31dp (0x7F060193) and f32dp (0x7F060195).
        f320dp = 0x7F060194;
        // 0x7F06019C lies between f35dp (0x7F06019B) and f36dp (0x7F06019D). No other field in the
        // class has this value.
        f360dp = 0x7F06019C;
        // 0x7F0601CA lies between f71dp (0x7F0601C9) and f73dp (0x7F0601CB).
        f72dp = 0x7F0601CA;
        // 0x7F0601D3 lies between f7dp (0x7F0601D2) and f81dp (0x7F0601D4). "f80" sorts after
        // "f7d" because '8' is larger than '7'.
        f80dp = 0x7F0601D3;
        // 0x7F0601DE lies between f8dp (0x7F0601DD) and f91dp (0x7F0601DF). This is the last of
        // the eight f assignments.
        f90dp = 0x7F0601DE;
        // The first of the 20 t assignments. 0x7F06038B lies between t109dp (0x7F06038A) and t10sp
        // (0x7F06038C).
        t10dp = 0x7F06038B;
        // 0x7F0603BB lies between t149dp (0x7F0603BA) and t14sp (0x7F0603BC).
        t14dp = 0x7F0603BB;
        // 0x7F0603D4 lies between t16dp (0x7F0603D3) and t170dp (0x7F0603D5). The only sp fields
        // set in this block are this one and t18sp.
        t16sp = 0x7F0603D4;
        // 0x7F0603EC lies between t18dp (0x7F0603EB) and t190dp (0x7F0603ED).
        t18sp = 0x7F0603EC;
        // 0x7F060404 lies between t209dp (0x7F060403) and t20sp (0x7F060405).
        t20dp = 0x7F060404;
        // 0x7F06041E lies between t22sp (0x7F06041D) and t231dp (0x7F06041F).
        t230dp = 0x7F06041E;
        // 0x7F060472 lies between t29sp (0x7F060471) and t300dp (0x7F060473).
        t2dp = 0x7F060472;
        // 0x7F06047A lies between t320dp (0x7F060479) and t330dp (0x7F06047B).
        t32dp = 0x7F06047A;
        // t38dp and t3dp are set two apart, 0x7F060485 and 0x7F060487, with t39dp (0x7F060486)
        // between them from its inline literal.
        t38dp = 0x7F060485;
        // 0x7F060487 lies between t39dp (0x7F060486) and t400dp (0x7F060488).
        t3dp = 0x7F060487;
        // 0x7F060489 lies between t400dp (0x7F060488) and t41dp (0x7F06048A).
        t40dp = 0x7F060489;
        // 0x7F060491 lies between t45dp (0x7F060490) and t47dp (0x7F060492).
        t46dp = 0x7F060491;
        // 0x7F060494 lies between t480dp (0x7F060493) and t49dp (0x7F060495).
        t48dp = 0x7F060494;
        // 0x7F060496 lies between t49dp (0x7F060495) and t50dp (0x7F060497).
        t4dp = 0x7F060496;
        // This line and the next two set three consecutive ids, 0x7F06049F to 0x7F0604A1, for
        // t58dp, t59dp and t5dp in name order, after t57dp (0x7F06049E).
        t58dp = 0x7F06049F;
        t59dp = 0x7F0604A0;
        // 0x7F0604A1 is the last of the three and sits directly below t60dp (0x7F0604A2).
        t5dp = 0x7F0604A1;
        // 0x7F0604AB lies between t67dp (0x7F0604AA) and t69dp (0x7F0604AC).
        t68dp = 0x7F0604AB;
        // 0x7F0604BD lies between t83dp (0x7F0604BC) and t85dp (0x7F0604BE).
        t84dp = 0x7F0604BD;
        // The last assignment. 0x7F0604C5 lies between t8sp (0x7F0604C4) and t91dp (0x7F0604C6).
        // After this line every field in the class holds its final value, and code outside
        // DimenIds sees it only once initialization completes.
        t90dp = 0x7F0604C5;
    }
}
