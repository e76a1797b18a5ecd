/*
 * Gives names to int values so that other code can refer to a number by a field name instead of
 * repeating the literal. Most fields get a literal in their declaration. That makes them
 * compile-time constants, which the Java compiler copies into each class that reads them. The
 * remaining fields are blank finals that the static initializer at the bottom assigns. Those are
 * read from this class at run time, and the first such read runs that initializer. The class holds
 * no mutable state and no behavior, and the two kinds of field differ only in how their values
 * reach callers.
 */
package com.torletro.you;

/**
 * Declared final, so it cannot be subclassed. No constructor is written, so Java supplies a public
 * no-argument one, though an instance would carry nothing since every member is static.
 */
public final class DrawableIds {
    /**
     * Because these are compile-time constants, a change to a value here reaches another class
     * only when that class is recompiled; a class compiled against the old number keeps using it.
     * They hold 2131166943 and 2131166944, the pair that the u_ group further down steps over
     * between u_sticker_thumbnail_plus at 2131166942 and u_up_icon at 2131166945.
     */
    public static final int u_symbol_01 = 2131166943;
    public static final int u_symbol_02 = 2131166944;

    /**
     * Blank finals with no initializer, so the static block must assign each one exactly once or
     * the class fails to compile. They receive 2131166938 and 2131166881 there, values that fall
     * inside the u_ range declared further down.
     */
    public static final int u_pic_default;
    public static final int u_doc_thumbnail_default;

    /**
     * Within this group the values climb by one from 2131165274 to 2131165282 in declaration
     * order. But alert_dialog_background, declared last, holds 2131165273, one below the first, so
     * position in the list does not follow numeric order. Look a value up by searching for it, not
     * by where it ought to sit.
     */
    public static final int alert_dialog_background_android_style = 2131165274;
    public static final int alert_dialog_checkbox = 2131165275;
    public static final int alert_dialog_divider_h = 2131165276;
    public static final int alert_dialog_divider_v = 2131165277;
    public static final int alert_dialog_input_text_underline_focused = 2131165278;
    public static final int alert_dialog_input_text_underline_selector = 2131165279;
    public static final int alert_dialog_input_text_underline_unfocused = 2131165280;
    public static final int alert_dialog_spinner_bg = 2131165281;
    public static final int alert_dialog_spinner_sla = 2131165282;
    public static final int alert_dialog_background = 2131165273;
    /**
     * The abc_ group climbs from 2131165190, but the sequence skips 2131165253 and 2131165254
     * between abc_spinner_textfield_background_material and abc_switch_thumb_material. It also
     * skips 2131165260 through 2131165262 between abc_text_cursor_material and
     * abc_textfield_activated_mtrl_alpha. So whether the integer after a neighbour is taken cannot
     * be assumed without checking the whole class.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_btn_check_material = 2131165193;
    public static final int abc_btn_check_material_anim = 2131165194;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_colored_material = 2131165197;
    public static final int abc_btn_default_mtrl_shape = 2131165198;
    public static final int abc_btn_radio_material = 2131165199;
    public static final int abc_btn_radio_material_anim = 2131165200;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
    public static final int abc_cab_background_internal_bg = 2131165205;
    public static final int abc_cab_background_top_material = 2131165206;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
    public static final int abc_control_background_material = 2131165208;
    public static final int abc_dialog_material_background = 2131165209;
    public static final int abc_edit_text_material = 2131165210;
    public static final int abc_ic_ab_back_material = 2131165211;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
    public static final int abc_ic_clear_material = 2131165213;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
    public static final int abc_ic_go_search_api_material = 2131165215;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
    public static final int abc_ic_menu_overflow_material = 2131165218;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
    public static final int abc_ic_search_api_material = 2131165222;
    public static final int abc_ic_voice_search_api_material = 2131165223;
    public static final int abc_item_background_holo_dark = 2131165224;
    public static final int abc_item_background_holo_light = 2131165225;
    public static final int abc_list_divider_material = 2131165226;
    public static final int abc_list_divider_mtrl_alpha = 2131165227;
    public static final int abc_list_focused_holo = 2131165228;
    public static final int abc_list_longpressed_holo = 2131165229;
    public static final int abc_list_pressed_holo_dark = 2131165230;
    public static final int abc_list_pressed_holo_light = 2131165231;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165232;
    public static final int abc_list_selector_background_transition_holo_light = 2131165233;
    public static final int abc_list_selector_disabled_holo_dark = 2131165234;
    public static final int abc_list_selector_disabled_holo_light = 2131165235;
    public static final int abc_list_selector_holo_dark = 2131165236;
    public static final int abc_list_selector_holo_light = 2131165237;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165238;
    public static final int abc_popup_background_mtrl_mult = 2131165239;
    public static final int abc_ratingbar_indicator_material = 2131165240;
    public static final int abc_ratingbar_material = 2131165241;
    public static final int abc_ratingbar_small_material = 2131165242;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165243;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165244;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165245;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165246;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165247;
    public static final int abc_seekbar_thumb_material = 2131165248;
    public static final int abc_seekbar_tick_mark_material = 2131165249;
    public static final int abc_seekbar_track_material = 2131165250;
    public static final int abc_spinner_mtrl_am_alpha = 2131165251;
    public static final int abc_spinner_textfield_background_material = 2131165252;
    public static final int abc_switch_thumb_material = 2131165255;
    public static final int abc_switch_track_mtrl_alpha = 2131165256;
    public static final int abc_tab_indicator_material = 2131165257;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165258;
    public static final int abc_text_cursor_material = 2131165259;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165263;
    public static final int abc_textfield_default_mtrl_alpha = 2131165264;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165265;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165266;
    public static final int abc_textfield_search_material = 2131165267;
    public static final int abc_vector_test = 2131165268;
    /**
     * Every bc_ field is a blank final set in the static block, so unlike the literal-initialized
     * fields none of them is a constant expression. None can appear as a case label in a switch or
     * as an annotation element value. A caller gets the value by reading this class at run time,
     * and the first such read triggers initialization of DrawableIds. Values run from 2131165375
     * to 2131165997 with wide gaps between them.
     */
    public static final int bc_btn_onoff_off_n;
    public static final int bc_btn_onoff_on_n;
    public static final int bc_btn_play_n;
    public static final int bc_btn_shadow;
    public static final int bc_camera_icon;
    public static final int bc_issue_comment_time;
    public static final int bc_issue_reward_comment_ico;
    public static final int bc_issue_reward_like_ico;
    public static final int bc_issue_reward_repost_ico;
    public static final int bc_photo_library_icon;
    public static final int bc_red_dot;
    public static final int bc_tab_shadow;
    public static final int bc_white_rounded_mask;
    /**
     * Inline literals resume here and stay mixed with blank finals for the rest of the
     * declarations. Which kind a field is shows only in whether it has an initializer, and moving
     * a field between the two kinds changes whether callers inline its number.
     */
    public static final int bg_chat_photo_msg = 2131166009;
    public static final int bipa_dialog_white_background = 2131166044;
    public static final int bipa_icon = 2131166045;
    public static final int btn_bc_edit_message = 2131166101;
    public static final int btn_check = 2131166154;
    public static final int btn_check_n = 2131166155;
    public static final int btn_check_s = 2131166156;
    public static final int btn_check_select_n = 2131166157;
    /**
     * Takes 2131166158, the value right after btn_check_select_n at 2131166157, so the two are
     * distinct constants despite the shared stem.
     */
    public static final int btn_check_select_n_1 = 2131166158;
    public static final int btn_check_select_p = 2131166159;
    public static final int btn_checkbox_checked_mtrl = 2131166162;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131166163;
    public static final int btn_checkbox_unchecked_mtrl = 2131166164;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131166165;
    /**
     * btn_pause at 2131166220 and btn_play at 2131166228 are close in the list but not neighbours
     * in value. The btn_pg_ fields take 2131166221 through 2131166223, and 2131166224 through
     * 2131166227 are not given to any field in this class.
     */
    public static final int btn_pause = 2131166220;
    public static final int btn_pg_add = 2131166221;
    public static final int btn_pg_photo = 2131166222;
    public static final int btn_pg_video = 2131166223;
    public static final int btn_play = 2131166228;
    public static final int btn_radio_off_mtrl = 2131166231;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131166232;
    public static final int btn_radio_on_mtrl = 2131166233;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131166234;
    public static final int btn_ymkbc_video = 2131166280;
    /**
     * A separate constant from u_doc_thumbnail_default despite the shared name tail: the static
     * block sets this one to 2131166368 and that one to 2131166881.
     */
    public static final int doc_thumbnail_default;
    public static final int fast_scroller_bubble = 2131166402;
    public static final int fast_scroller_handle = 2131166403;
    public static final int image_selector_slider_thumb_nodisable_horizontal = 2131166650;
    public static final int image_selector_slider_thumb_nodisable_vertical = 2131166651;
    public static final int img_attios_db_checko = 2131166683;
    public static final int img_challenge_beforeafter_bar_wht = 2131166684;
    public static final int layer_list_slider_vertical = 2131166701;
    public static final int normal_toast_background = 2131166740;
    public static final int notification_action_background = 2131166742;
    public static final int notification_bg = 2131166743;
    public static final int notification_bg_low = 2131166744;
    public static final int notification_bg_low_normal = 2131166745;
    public static final int notification_bg_low_pressed = 2131166746;
    public static final int notification_bg_normal = 2131166747;
    public static final int notification_bg_normal_pressed = 2131166748;
    public static final int notification_icon_background = 2131166749;
    public static final int notification_template_icon_bg = 2131166750;
    public static final int notification_template_icon_low_bg = 2131166751;
    public static final int notification_tile_bg = 2131166752;
    public static final int notify_panel_notification_icon_bg = 2131166753;
    public static final int overscroll_edge_h = 2131166758;
    public static final int overscroll_glow_h = 2131166759;
    public static final int preference_view_alert = 2131166772;
    public static final int preference_view_background = 2131166773;
    public static final int preference_view_checker = 2131166774;
    public static final int preference_view_checker_on = 2131166775;
    public static final int spinner_alpha = 2131166800;
    public static final int tooltip_frame_dark = 2131166831;
    public static final int tooltip_frame_light = 2131166832;
    /**
     * The u_ group starts at 2131166837 and climbs with the names. Each blank final among these
     * fills the slot its alphabetical neighbours step over. For example,
     * u_bg_border_sticker_preview sits between 2131166841 and 2131166843 and is given 2131166842
     * in the static block.
     */
    public static final int u_badge_circle = 2131166837;
    public static final int u_bg_border_chat_input_edit_text = 2131166838;
    public static final int u_bg_border_message_setting_block_n = 2131166839;
    public static final int u_bg_border_message_setting_block_p = 2131166840;
    public static final int u_bg_border_search_token_selected = 2131166841;
    public static final int u_bg_border_sticker_preview;
    public static final int u_bg_btn_leave_group_n = 2131166843;
    public static final int u_bg_btn_leave_group_p = 2131166844;
    public static final int u_bg_date_msg = 2131166845;
    public static final int u_bg_dialog_save = 2131166846;
    /**
     * Assigned 2131166847 in the static block, the value between u_bg_dialog_save at 2131166846
     * and u_bg_emoji_category_selected at 2131166848.
     */
    public static final int u_bg_edittext_normal_gray_border;
    public static final int u_bg_emoji_category_selected = 2131166848;
    public static final int u_bg_event_msg = 2131166849;
    public static final int u_bg_message_decline_dialog = 2131166850;
    public static final int u_bg_reply_message = 2131166851;
    public static final int u_bg_sticker_category_selected = 2131166852;
    public static final int u_btn_close = 2131166853;
    public static final int u_btn_message_approved = 2131166854;
    public static final int u_btn_message_decline = 2131166855;
    public static final int u_btn_messages_more = 2131166856;
    public static final int u_btn_new_message = 2131166857;
    public static final int u_btn_open = 2131166858;
    /**
     * Both are blank finals that take the consecutive pair 2131166859 and 2131166860 in the static
     * block. They fill the gap between u_btn_open at 2131166858 and u_btn_x_n at 2131166861.
     */
    public static final int u_btn_sticker_setting;
    public static final int u_btn_sticker_used;
    public static final int u_btn_x_n = 2131166861;
    public static final int u_btn_x_p = 2131166862;
    public static final int u_chat_bg_l_s5 = 2131166863;
    public static final int u_chat_box_friend = 2131166864;
    public static final int u_chat_box_me = 2131166865;
    public static final int u_chat_input_01 = 2131166866;
    public static final int u_chat_input_a = 2131166867;
    public static final int u_chat_input_n = 2131166868;
    public static final int u_chat_list_divider = 2131166869;
    public static final int u_chat_reply_post_view_border = 2131166870;
    public static final int u_chat_unread_new = 2131166871;
    public static final int u_chat_unread_total = 2131166872;
    public static final int u_color_selector_tab_bottom_highlight = 2131166873;
    public static final int u_custom_checkbox_friends = 2131166874;
    public static final int u_custom_checkbox_groups = 2131166875;
    public static final int u_custom_checkbox_photo_import = 2131166876;
    public static final int u_custom_checkbox_photo_import_thumbnail = 2131166877;
    public static final int u_discover_banner_mask = 2131166878;
    public static final int u_div = 2131166879;
    public static final int u_divider_dialog_btn = 2131166880;
    /**
     * u_dots_n holds 2131166882, after u_divider_dialog_btn at 2131166880. The skipped 2131166881
     * belongs to u_doc_thumbnail_default, which is declared near the top of the class, not here.
     */
    public static final int u_dots_n = 2131166882;
    public static final int u_dots_s = 2131166883;
    public static final int u_edit = 2131166884;
    public static final int u_general_radius_white_button = 2131166885;
    /**
     * Assigned 2131166886 in the static block, filling the step between
     * u_general_radius_white_button at 2131166885 and u_icon_back at 2131166887.
     */
    public static final int u_group_chat_photo;
    public static final int u_icon_back = 2131166887;
    public static final int u_icon_back_n = 2131166888;
    public static final int u_icon_back_p = 2131166889;
    public static final int u_icon_cancel_show_media = 2131166890;
    public static final int u_icon_cancel_show_media_p = 2131166891;
    public static final int u_icon_check_n = 2131166892;
    public static final int u_icon_check_s = 2131166893;
    public static final int u_icon_mark_gray = 2131166894;
    public static final int u_icon_mark_green = 2131166895;
    public static final int u_icon_option_large = 2131166896;
    public static final int u_icon_option_n = 2131166897;
    public static final int u_icon_option_p = 2131166898;
    /**
     * Receives 2131166899 in the static block, between u_icon_option_p at 2131166898 and
     * u_icon_plus at 2131166900.
     */
    public static final int u_icon_photo_failed;
    public static final int u_icon_plus = 2131166900;
    public static final int u_icon_send_failed = 2131166901;
    public static final int u_icon_setting_shop = 2131166902;
    public static final int u_icon_sticker_shop_arrow = 2131166903;
    public static final int u_image_selector_back_btn2 = 2131166904;
    public static final int u_image_selector_btn_cancel_show_media = 2131166905;
    public static final int u_image_selector_chat_room_message_accept_btn = 2131166906;
    public static final int u_image_selector_chat_room_message_decline_btn = 2131166907;
    public static final int u_image_selector_checkbox_selected = 2131166908;
    public static final int u_image_selector_common_button = 2131166909;
    public static final int u_image_selector_common_button_gray_8e = 2131166910;
    public static final int u_image_selector_common_button_red = 2131166911;
    public static final int u_image_selector_dot_index;
    public static final int u_image_selector_leave_group_button = 2131166913;
    public static final int u_image_selector_message_input_btn_transparent = 2131166914;
    public static final int u_image_selector_message_input_sticker_btn = 2131166915;
    /**
     * These three blank finals take 2131166916, 2131166917 and 2131166918 in declaration order.
     * They sit between u_image_selector_message_input_sticker_btn at 2131166915 and
     * u_image_selector_message_request_more at 2131166919.
     */
    public static final int u_image_selector_message_request_dialog_btn;
    public static final int u_image_selector_message_request_dialog_left_btn;
    public static final int u_image_selector_message_request_dialog_right_btn;
    public static final int u_image_selector_message_request_more = 2131166919;
    public static final int u_image_selector_message_setting_block = 2131166920;
    public static final int u_image_selector_more_btn2 = 2131166921;
    public static final int u_image_selector_new_message_bg = 2131166922;
    public static final int u_image_selector_pending_group_approved = 2131166923;
    public static final int u_image_selector_pending_group_approved_bg = 2131166924;
    public static final int u_image_selector_pending_group_decline = 2131166925;
    public static final int u_image_selector_pending_group_decline_bg = 2131166926;
    public static final int u_image_selector_search_people_list_header_collapse = 2131166927;
    public static final int u_image_selector_sticker_download_button = 2131166928;
    public static final int u_image_selector_topbar_back_btn = 2131166929;
    public static final int u_image_selector_topbar_edit_message_btn = 2131166930;
    public static final int u_image_selector_topbar_more_btn = 2131166931;
    public static final int u_image_selector_video_send_btn = 2131166932;
    public static final int u_image_selector_x_btn = 2131166933;
    public static final int u_main_bottom_btn_selector = 2131166934;
    public static final int u_mute = 2131166935;
    public static final int u_padding_album_column = 2131166936;
    public static final int u_photo_base = 2131166937;
    /**
     * Holds 2131166939, skipping 2131166938, which goes to u_pic_default at the top of the class.
     */
    public static final int u_search_bar_icon = 2131166939;
    public static final int u_send_photo_progress = 2131166940;
    public static final int u_sticker_thumbnail_emoji = 2131166941;
    public static final int u_sticker_thumbnail_plus = 2131166942;
    public static final int u_up_icon = 2131166945;
    /**
     * Last declared field and highest value in the class, 2131166946. Java does not check these
     * numbers for clashes, so two fields given the same value would compile without complaint.
     */
    public static final int u_white_circle_background = 2131166946;

    static {
        // Runs once, when DrawableIds is initialized, and before any of the blank finals above can
        // be read from outside the class. The assignments do not depend on one another, so their
        // order has no effect. Deleting one leaves its field unassigned, and assigning one twice,
        // and either fails compilation.
        bc_btn_onoff_off_n = 2131165375;
        bc_btn_onoff_on_n = 2131165376;
        bc_btn_play_n = 2131165379;
        bc_btn_shadow = 2131165386;
        bc_camera_icon = 2131165413;
        bc_issue_comment_time = 2131165834;
        bc_issue_reward_comment_ico = 2131165837;
        bc_issue_reward_like_ico = 2131165838;
        bc_issue_reward_repost_ico = 2131165839;
        bc_photo_library_icon = 2131165870;
        bc_red_dot = 2131165913;
        bc_tab_shadow = 2131165957;
        bc_white_rounded_mask = 2131165997;
        doc_thumbnail_default = 2131166368;
        u_bg_border_sticker_preview = 2131166842;
        u_bg_edittext_normal_gray_border = 2131166847;
        u_btn_sticker_setting = 2131166859;
        u_btn_sticker_used = 2131166860;
        u_doc_thumbnail_default = 2131166881;
        u_group_chat_photo = 2131166886;
        u_icon_photo_failed = 2131166899;
        u_image_selector_dot_index = 2131166912;
        u_image_selector_message_request_dialog_btn = 2131166916;
        u_image_selector_message_request_dialog_left_btn = 2131166917;
        u_image_selector_message_request_dialog_right_btn = 2131166918;
        u_pic_default = 2131166938;
    }
}
