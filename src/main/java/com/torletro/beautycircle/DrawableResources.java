/*
 * Maps drawable names to fixed int ids and holds nothing else: no methods and no instance state,
 * only public static final int fields that other code reads by name. Most fields get their number
 * inline, which makes them compile-time constants that javac copies into every class that uses
 * them, so reading one never loads this class. The rest are declared blank and assigned once in
 * the static block at the end; reading any of those initializes the class first and fetches the
 * value at run time. The two groups share one number range, with the blank ones taking numbers
 * that fall between inline neighbours.
 */
package com.torletro.beautycircle;

/**
 * Being final, the class cannot be subclassed, so no subclass can add or hide ids. Every member is
 * static, so callers reach ids through the class name and never need an instance. Every field is
 * final, so once class initialization ends no id can change, and javac rejects any assignment to
 * them outside this class's static initializer.
 */
public final class DrawableResources {
   /**
    * A constant variable: final, primitive and set from a literal. javac folds its value into each
    * using class, so a reference to abc_ab_share_pack_mtrl_alpha compiles to the bare number
    * 2131165190 at the use site. Changing the number here reaches callers only after they are
    * recompiled; their old class files keep 2131165190. It is the smallest value in the table, and
    * every value here sits between 2131165190 and 2131166965, all positive and below
    * Integer.MAX_VALUE.
    */
   public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
   /**
    * Adjacent ids here differ by one (2131165190, 2131165191, 2131165192, …), but the run breaks
    * further down, so computing an id by adding an offset to a neighbour yields a number that may
    * belong to no field or to a different one. Reference the field by name instead.
    */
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
   /**
    * The sequence skips two numbers here: abc_spinner_textfield_background_material is 2131165252
    * and this field is 2131165255, and no field in the class holds 2131165253 or 2131165254. A
    * reverse lookup from number to name over these fields finds nothing for those two values.
    */
   public static final int abc_switch_thumb_material = 2131165255;
   public static final int abc_switch_track_mtrl_alpha = 2131165256;
   public static final int abc_tab_indicator_material = 2131165257;
   public static final int abc_tab_indicator_mtrl_alpha = 2131165258;
   public static final int abc_text_cursor_material = 2131165259;
   /**
    * Another skip: abc_text_cursor_material is 2131165259 and this one jumps to 2131165263,
    * leaving 2131165260 to 2131165262 without a name in this class. From here through
    * abc_textfield_search_material the numbers run without a break, 2131165263 to 2131165267.
    */
   public static final int abc_textfield_activated_mtrl_alpha = 2131165263;
   public static final int abc_textfield_default_mtrl_alpha = 2131165264;
   public static final int abc_textfield_search_activated_mtrl_alpha = 2131165265;
   public static final int abc_textfield_search_default_mtrl_alpha = 2131165266;
   public static final int abc_textfield_search_material = 2131165267;
   /**
    * Constant expressions fold with arithmetic as well: abc_vector_test + 1 is computed by javac
    * as 2131165269, the same number as account_manager_ico on the next line, though nothing at run
    * time ties the two together. Adding two ids overflows int, for example 2131165268 + 2131165268
    * wraps to -32636760; subtracting two ids fits, since both are positive ints.
    */
   public static final int abc_vector_test = 2131165268;
   public static final int account_manager_ico = 2131165269;
   public static final int action_btn = 2131165270;
   public static final int add_to_cart_background = 2131165272;
   public static final int alert_dialog_background = 2131165273;
   public static final int alert_dialog_background_android_style = 2131165274;
   public static final int alert_dialog_checkbox = 2131165275;
   public static final int alert_dialog_divider_h = 2131165276;
   public static final int alert_dialog_divider_v = 2131165277;
   public static final int alert_dialog_input_text_underline_focused = 2131165278;
   public static final int alert_dialog_input_text_underline_selector = 2131165279;
   public static final int alert_dialog_input_text_underline_unfocused = 2131165280;
   public static final int alert_dialog_spinner_bg = 2131165281;
   public static final int alert_dialog_spinner_sla = 2131165282;
   public static final int avd_hide_password = 2131165288;
   public static final int avd_show_password = 2131165289;
   public static final int background_radius7_white_border = 2131165290;
   public static final int bc_account_block_icon = 2131165291;
   public static final int bc_account_block_ycc_logo = 2131165292;
   public static final int bc_add_create_default = 2131165293;
   public static final int bc_add_icon_camera = 2131165294;
   public static final int bc_add_icon_link = 2131165295;
   public static final int bc_add_icon_message = 2131165296;
   public static final int bc_add_post_selector = 2131165297;
   public static final int bc_amazon_gift_card = 2131165298;
   public static final int bc_android_edit = 2131165299;
   public static final int bc_arc_circle_background = 2131165300;
   public static final int bc_arc_hint_text_background = 2131165301;
   public static final int bc_arc_icon_circle_it = 2131165302;
   public static final int bc_arc_icon_edit = 2131165303;
   /**
    * A blank final: with no initializer it is not a constant variable, even though it is final.
    * Java's definite-assignment rules require exactly one assignment before the static initializer
    * ends, and that assignment, 2131165304, is in the static block. Removing it there, or also
    * giving it an initializer here, is a compile error. Callers read it with a field access at run
    * time, which initializes the class on first use.
    */
   public static final int bc_arc_icon_like;
   /**
    * An inline constant between two blank finals: bc_arc_icon_edit is 2131165303, bc_arc_icon_like
    * gets 2131165304 in the static block, this field is 2131165305, and bc_arc_icon_unlike gets
    * 2131165306. The two kinds of field therefore share one number range, and which kind a field
    * is cannot be told from its number.
    */
   public static final int bc_arc_icon_share = 2131165305;
   /**
    * Assigned 2131165306 in the static block. Because it is not a constant expression, javac
    * rejects it as a switch case label or as an annotation element value, while the same use of
    * bc_arc_icon_share on the line above compiles.
    */
   public static final int bc_arc_icon_unlike;
   public static final int bc_arc_item_background_n = 2131165307;
   public static final int bc_arc_item_background_p = 2131165308;
   public static final int bc_avatar_circle_mask = 2131165309;
   /**
    * Assigned 2131165310 in the static block, between the inline bc_avatar_circle_mask
    * (2131165309) and bc_background_circle (2131165311). Changing that assignment reaches
    * already-compiled callers without rebuilding them, because they read the field through this
    * class when they run; for the inline neighbours, callers keep the number they were compiled
    * with.
    */
   public static final int bc_avatar_mugshot;
   public static final int bc_background_circle = 2131165311;
   public static final int bc_banner_horoscope_general = 2131165312;
   public static final int bc_banner_weekly_stars = 2131165313;
   public static final int bc_banner_ycm = 2131165314;
   public static final int bc_beauty_profile_eye_colour_blue = 2131165315;
   public static final int bc_beauty_profile_eye_colour_dark_black = 2131165316;
   public static final int bc_beauty_profile_eye_colour_dark_brown = 2131165317;
   public static final int bc_beauty_profile_eye_colour_gray = 2131165318;
   public static final int bc_beauty_profile_eye_colour_green = 2131165319;
   public static final int bc_beauty_profile_eye_colour_hazel = 2131165320;
   public static final int bc_bg_post = 2131165321;
   public static final int bc_bg_product_thumb = 2131165322;
   public static final int bc_bg_share_success = 2131165323;
   public static final int bc_black_cursor = 2131165324;
   public static final int bc_bottom_bar_selector = 2131165325;
   public static final int bc_bottom_icon_camera_n = 2131165326;
   public static final int bc_bottom_icon_me_n = 2131165327;
   public static final int bc_bottom_icon_shop_n = 2131165328;
   public static final int bc_bottom_icon_shop_p = 2131165329;
   public static final int bc_btn_buy_coin_radius_pink_background = 2131165330;
   public static final int bc_btn_buyit_circle_pink_background = 2131165331;
   public static final int bc_btn_buyit_radius_pink_background = 2131165332;
   public static final int bc_btn_cancel_n = 2131165333;
   public static final int bc_btn_cancel_p = 2131165334;
   public static final int bc_btn_check = 2131165335;
   public static final int bc_btn_check_p = 2131165336;
   public static final int bc_btn_follow_add = 2131165337;
   public static final int bc_btn_follow_add_done = 2131165338;
   /**
    * Assigned 2131165339 in the static block. Compiled callers refer to a blank final by its name,
    * so renaming it without rebuilding them makes their first access throw NoSuchFieldError;
    * renaming an inline constant leaves compiled callers running, since they hold only the number.
    */
   public static final int bc_btn_free_gift_radius_grey_background;
   public static final int bc_btn_home_n = 2131165340;
   public static final int bc_btn_home_p = 2131165341;
   /**
    * Each sign has two adjacent ids, _l then _m, one apart: aquarius 2131165342 and 2131165343,
    * aries 2131165344 and 2131165345, on through virgo 2131165364 and 2131165365. The twelve pairs
    * fill 24 consecutive numbers in alphabetical order of the sign names, and all 24 are inline
    * constants.
    */
   public static final int bc_btn_horo_aquarius_l = 2131165342;
   public static final int bc_btn_horo_aquarius_m = 2131165343;
   public static final int bc_btn_horo_aries_l = 2131165344;
   public static final int bc_btn_horo_aries_m = 2131165345;
   public static final int bc_btn_horo_cancer_l = 2131165346;
   public static final int bc_btn_horo_cancer_m = 2131165347;
   public static final int bc_btn_horo_capricorn_l = 2131165348;
   public static final int bc_btn_horo_capricorn_m = 2131165349;
   public static final int bc_btn_horo_gemini_l = 2131165350;
   public static final int bc_btn_horo_gemini_m = 2131165351;
   public static final int bc_btn_horo_leo_l = 2131165352;
   public static final int bc_btn_horo_leo_m = 2131165353;
   public static final int bc_btn_horo_libra_l = 2131165354;
   public static final int bc_btn_horo_libra_m = 2131165355;
   public static final int bc_btn_horo_pisces_l = 2131165356;
   public static final int bc_btn_horo_pisces_m = 2131165357;
   public static final int bc_btn_horo_sagittarius_l = 2131165358;
   public static final int bc_btn_horo_sagittarius_m = 2131165359;
   public static final int bc_btn_horo_scorpio_l = 2131165360;
   public static final int bc_btn_horo_scorpio_m = 2131165361;
   public static final int bc_btn_horo_taurus_l = 2131165362;
   public static final int bc_btn_horo_taurus_m = 2131165363;
   public static final int bc_btn_horo_virgo_l = 2131165364;
   public static final int bc_btn_horo_virgo_m = 2131165365;
   public static final int bc_btn_icon_consultation = 2131165366;
   public static final int bc_btn_icon_locate_store = 2131165367;
   public static final int bc_btn_icon_more_info = 2131165368;
   public static final int bc_btn_icon_purchase = 2131165369;
   public static final int bc_btn_icon_review = 2131165370;
   public static final int bc_btn_icon_try_it = 2131165371;
   public static final int bc_btn_invite_friends = 2131165372;
   public static final int bc_btn_msg_s_n = 2131165373;
   public static final int bc_btn_msg_s_p = 2131165374;
   public static final int bc_btn_onoff_off_n = 2131165375;
   public static final int bc_btn_onoff_on_n = 2131165376;
   public static final int bc_btn_pen = 2131165377;
   public static final int bc_btn_pen_p = 2131165378;
   public static final int bc_btn_play_n = 2131165379;
   public static final int bc_btn_play_p = 2131165380;
   public static final int bc_btn_popup_x = 2131165381;
   public static final int bc_btn_purchase = 2131165382;
   public static final int bc_btn_remindme_radius_yellow_background = 2131165383;
   /**
    * Assigned 2131165384 in the static block, directly before the inline bc_btn_setting_white
    * (2131165385). A switch over button ids can use the white variant as a case label but not this
    * one, so code that handles both in one switch must test this field with an if instead.
    */
   public static final int bc_btn_setting;
   public static final int bc_btn_setting_white = 2131165385;
   public static final int bc_btn_shadow = 2131165386;
   public static final int bc_btn_share_n = 2131165387;
   public static final int bc_btn_top_add_n = 2131165388;
   public static final int bc_btn_top_add_p = 2131165389;
   public static final int bc_btn_top_back_black_n = 2131165390;
   public static final int bc_btn_top_back_black_p = 2131165391;
   public static final int bc_btn_top_back_n = 2131165392;
   public static final int bc_btn_top_back_p = 2131165393;
   public static final int bc_btn_top_back_red_violet_n = 2131165394;
   public static final int bc_btn_top_back_red_violet_p = 2131165395;
   /**
    * Three blank finals in a row, given 2131165396, 2131165397 and 2131165398 in the static block,
    * between the inline bc_btn_top_back_red_violet_p (2131165395) and bc_btn_top_post_n
    * (2131165399). Among the bc_btn_top_* ids, these three are the only blank finals, so reading
    * one of them initializes the class.
    */
   public static final int bc_btn_top_close_n;
   public static final int bc_btn_top_done_n;
   public static final int bc_btn_top_more_n;
   public static final int bc_btn_top_post_n = 2131165399;
   public static final int bc_btn_top_search_n = 2131165400;
   public static final int bc_btn_top_send_n = 2131165401;
   public static final int bc_btn_top_share_n = 2131165402;
   public static final int bc_btn_top_share_p = 2131165403;
   public static final int bc_btn_training_n = 2131165404;
   public static final int bc_btn_training_p = 2131165405;
   public static final int bc_btn_try_bg = 2131165406;
   public static final int bc_btn_tryit_radius_pink_background = 2131165407;
   /**
    * Assigned 2131165408 in the static block; its neighbours bc_btn_tryit_radius_pink_background
    * (2131165407) and bc_btn_tryit_radius_white_background (2131165409) are inline. Of these three
    * names, which differ only in the middle, this one alone is a blank final and so alone cannot
    * be a case label.
    */
   public static final int bc_btn_tryit_radius_pink_small_background;
   public static final int bc_btn_tryit_radius_white_background = 2131165409;
   public static final int bc_btn_turn_on_radius_pink_small_background = 2131165410;
   public static final int bc_btn_white_selector = 2131165411;
   public static final int bc_bullet_dot = 2131165412;
   public static final int bc_camera_icon = 2131165413;
   public static final int bc_camera_shadow = 2131165414;
   public static final int bc_category_dropdown_background = 2131165415;
   public static final int bc_category_product_background = 2131165416;
   public static final int bc_category_selector = 2131165417;
   public static final int bc_category_spinner_background = 2131165418;
   public static final int bc_celebrity_avatar = 2131165419;
   public static final int bc_celebrity_top_arrow = 2131165420;
   public static final int bc_challenge_before_after_background = 2131165421;
   public static final int bc_challenge_before_after_select = 2131165422;
   public static final int bc_challenge_btn_bg = 2131165423;
   public static final int bc_challenge_checkbox = 2131165424;
   public static final int bc_challenge_submission_button = 2131165425;
   public static final int bc_circle_background_black_alpha_15 = 2131165426;
   public static final int bc_circle_background_dark_grey_with_alpha = 2131165427;
   public static final int bc_circle_banner_mask = 2131165428;
   public static final int bc_circle_fb_about = 2131165429;
   public static final int bc_circle_lock_about = 2131165430;
   public static final int bc_circle_secret_icon_selector = 2131165431;
   public static final int bc_circleit_selector = 2131165432;
   public static final int bc_circleit_selector_line = 2131165433;
   public static final int bc_close_selector = 2131165434;
   public static final int bc_cloud_album_background = 2131165435;
   public static final int bc_coin_history_background = 2131165436;
   public static final int bc_coin_history_background_selector = 2131165437;
   public static final int bc_coin_promote_background = 2131165438;
   public static final int bc_comment_arrow = 2131165439;
   public static final int bc_comment_camera = 2131165440;
   public static final int bc_comment_selector = 2131165441;
   public static final int bc_comment_selector_white = 2131165442;
   public static final int bc_connect_btn_line = 2131165443;
   public static final int bc_connect_btn_twitter = 2131165444;
   public static final int bc_country_picker_caret = 2131165445;
   public static final int bc_country_picker_search_bar_background = 2131165446;
   public static final int bc_coupon_selector_background = 2131165447;
   public static final int bc_create_post_delete_n = 2131165448;
   public static final int bc_create_post_delete_p = 2131165449;
   public static final int bc_cross_app_bar_background = 2131165450;
   /**
    * The bare sign id is a blank final (2131165451, from the static block), while its seven
    * numbered ids _01 to _07 are inline constants 2131165452 to 2131165458. All twelve signs in
    * the bc_daily_horo_* group follow this layout: a blank base id, then seven consecutive inline
    * ids; aries, for example, is 2131165459, then 2131165460 through 2131165466.
    */
   public static final int bc_daily_horo_aquarius;
   public static final int bc_daily_horo_aquarius_01 = 2131165452;
   public static final int bc_daily_horo_aquarius_02 = 2131165453;
   public static final int bc_daily_horo_aquarius_03 = 2131165454;
   public static final int bc_daily_horo_aquarius_04 = 2131165455;
   public static final int bc_daily_horo_aquarius_05 = 2131165456;
   public static final int bc_daily_horo_aquarius_06 = 2131165457;
   public static final int bc_daily_horo_aquarius_07 = 2131165458;
   public static final int bc_daily_horo_aries;
   public static final int bc_daily_horo_aries_01 = 2131165460;
   public static final int bc_daily_horo_aries_02 = 2131165461;
   public static final int bc_daily_horo_aries_03 = 2131165462;
   public static final int bc_daily_horo_aries_04 = 2131165463;
   public static final int bc_daily_horo_aries_05 = 2131165464;
   public static final int bc_daily_horo_aries_06 = 2131165465;
   public static final int bc_daily_horo_aries_07 = 2131165466;
   /**
    * Entries that are not signs sort in among the signs: background 2131165467, btn_next
    * 2131165468 and btn_pre 2131165469 fall between aries_07 (2131165466) and the cancer base
    * (2131165470). Adding one to a sign's _07 id gives the next sign's base for aquarius to aries
    * but not for aries to cancer.
    */
   public static final int bc_daily_horo_background = 2131165467;
   public static final int bc_daily_horo_btn_next = 2131165468;
   public static final int bc_daily_horo_btn_pre = 2131165469;
   public static final int bc_daily_horo_cancer;
   public static final int bc_daily_horo_cancer_01 = 2131165471;
   public static final int bc_daily_horo_cancer_02 = 2131165472;
   public static final int bc_daily_horo_cancer_03 = 2131165473;
   public static final int bc_daily_horo_cancer_04 = 2131165474;
   public static final int bc_daily_horo_cancer_05 = 2131165475;
   public static final int bc_daily_horo_cancer_06 = 2131165476;
   public static final int bc_daily_horo_cancer_07 = 2131165477;
   public static final int bc_daily_horo_capricorn;
   public static final int bc_daily_horo_capricorn_01 = 2131165479;
   public static final int bc_daily_horo_capricorn_02 = 2131165480;
   public static final int bc_daily_horo_capricorn_03 = 2131165481;
   public static final int bc_daily_horo_capricorn_04 = 2131165482;
   public static final int bc_daily_horo_capricorn_05 = 2131165483;
   public static final int bc_daily_horo_capricorn_06 = 2131165484;
   public static final int bc_daily_horo_capricorn_07 = 2131165485;
   public static final int bc_daily_horo_gemini;
   public static final int bc_daily_horo_gemini_01 = 2131165487;
   public static final int bc_daily_horo_gemini_02 = 2131165488;
   public static final int bc_daily_horo_gemini_03 = 2131165489;
   public static final int bc_daily_horo_gemini_04 = 2131165490;
   public static final int bc_daily_horo_gemini_05 = 2131165491;
   public static final int bc_daily_horo_gemini_06 = 2131165492;
   public static final int bc_daily_horo_gemini_07 = 2131165493;
   /**
    * This inline id (2131165494) is followed by icon_moon and icon_sun, blank finals 2131165495
    * and 2131165496, and then by the leo base, 2131165497, so the leo block starts three numbers
    * after gemini_07 (2131165493) rather than one.
    */
   public static final int bc_daily_horo_gift_unlock = 2131165494;
   public static final int bc_daily_horo_icon_moon;
   public static final int bc_daily_horo_icon_sun;
   public static final int bc_daily_horo_leo;
   public static final int bc_daily_horo_leo_01 = 2131165498;
   public static final int bc_daily_horo_leo_02 = 2131165499;
   public static final int bc_daily_horo_leo_03 = 2131165500;
   public static final int bc_daily_horo_leo_04 = 2131165501;
   public static final int bc_daily_horo_leo_05 = 2131165502;
   public static final int bc_daily_horo_leo_06 = 2131165503;
   public static final int bc_daily_horo_leo_07 = 2131165504;
   public static final int bc_daily_horo_libra;
   public static final int bc_daily_horo_libra_01 = 2131165506;
   public static final int bc_daily_horo_libra_02 = 2131165507;
   public static final int bc_daily_horo_libra_03 = 2131165508;
   public static final int bc_daily_horo_libra_04 = 2131165509;
   public static final int bc_daily_horo_libra_05 = 2131165510;
   public static final int bc_daily_horo_libra_06 = 2131165511;
   public static final int bc_daily_horo_libra_07 = 2131165512;
   public static final int bc_daily_horo_pisces;
   public static final int bc_daily_horo_pisces_01 = 2131165514;
   public static final int bc_daily_horo_pisces_02 = 2131165515;
   public static final int bc_daily_horo_pisces_03 = 2131165516;
   public static final int bc_daily_horo_pisces_04 = 2131165517;
   public static final int bc_daily_horo_pisces_05 = 2131165518;
   public static final int bc_daily_horo_pisces_06 = 2131165519;
   public static final int bc_daily_horo_pisces_07 = 2131165520;
   public static final int bc_daily_horo_rate_star = 2131165521;
   public static final int bc_daily_horo_sagittarius;
   public static final int bc_daily_horo_sagittarius_01 = 2131165523;
   public static final int bc_daily_horo_sagittarius_02 = 2131165524;
   public static final int bc_daily_horo_sagittarius_03 = 2131165525;
   public static final int bc_daily_horo_sagittarius_04 = 2131165526;
   public static final int bc_daily_horo_sagittarius_05 = 2131165527;
   public static final int bc_daily_horo_sagittarius_06 = 2131165528;
   public static final int bc_daily_horo_sagittarius_07 = 2131165529;
   public static final int bc_daily_horo_scorpio;
   public static final int bc_daily_horo_scorpio_01 = 2131165531;
   public static final int bc_daily_horo_scorpio_02 = 2131165532;
   public static final int bc_daily_horo_scorpio_03 = 2131165533;
   public static final int bc_daily_horo_scorpio_04 = 2131165534;
   public static final int bc_daily_horo_scorpio_05 = 2131165535;
   public static final int bc_daily_horo_scorpio_06 = 2131165536;
   public static final int bc_daily_horo_scorpio_07 = 2131165537;
   /**
    * The five star ids star01 to star05 take 2131165538 to 2131165542. For these values star01 +
    * (n - 1) with n from 1 to 5 lands on the matching field, but no code ties the five together;
    * if one is renumbered, that arithmetic yields a different number without any error.
    */
   public static final int bc_daily_horo_star01 = 2131165538;
   public static final int bc_daily_horo_star02 = 2131165539;
   public static final int bc_daily_horo_star03 = 2131165540;
   public static final int bc_daily_horo_star04 = 2131165541;
   public static final int bc_daily_horo_star05 = 2131165542;
   public static final int bc_daily_horo_taurus;
   public static final int bc_daily_horo_taurus_01 = 2131165544;
   public static final int bc_daily_horo_taurus_02 = 2131165545;
   public static final int bc_daily_horo_taurus_03 = 2131165546;
   public static final int bc_daily_horo_taurus_04 = 2131165547;
   public static final int bc_daily_horo_taurus_05 = 2131165548;
   public static final int bc_daily_horo_taurus_06 = 2131165549;
   public static final int bc_daily_horo_taurus_07 = 2131165550;
   /**
    * Inline at 2131165551, between taurus_07 (2131165550) and the virgo base (2131165552), the
    * blank final assigned in the static block.
    */
   public static final int bc_daily_horo_unlock_bg = 2131165551;
   public static final int bc_daily_horo_virgo;
   public static final int bc_daily_horo_virgo_01 = 2131165553;
   public static final int bc_daily_horo_virgo_02 = 2131165554;
   public static final int bc_daily_horo_virgo_03 = 2131165555;
   public static final int bc_daily_horo_virgo_04 = 2131165556;
   public static final int bc_daily_horo_virgo_05 = 2131165557;
   public static final int bc_daily_horo_virgo_06 = 2131165558;
   public static final int bc_daily_horo_virgo_07 = 2131165559;
   public static final int bc_dash_line = 2131165560;
   public static final int bc_developer_tab = 2131165561;
   public static final int bc_dialog_button_left = 2131165562;
   public static final int bc_dialog_button_one = 2131165563;
   public static final int bc_dialog_button_right = 2131165564;
   public static final int bc_dialog_divder = 2131165565;
   public static final int bc_discover_tab_rounded_mask = 2131165566;
   public static final int bc_divider_1px_h = 2131165567;
   /**
    * Assigned 2131165568 in the static block, between bc_divider_1px_h (2131165567) and
    * bc_down_arrow (2131165569).
    */
   public static final int bc_dot_online_status;
   public static final int bc_down_arrow = 2131165569;
   public static final int bc_downloading_background = 2131165570;
   public static final int bc_email_verify_radius_pink_button = 2131165571;
   public static final int bc_email_verify_radius_pink_button_border = 2131165572;
   public static final int bc_email_verify_radius_pink_button_border_8dp = 2131165573;
   public static final int bc_enable_photo_backup_btn_background = 2131165574;
   /**
    * The expired, ongoing and upcoming patch ids are three consecutive blank finals (2131165575,
    * 2131165576, 2131165577). Since none is a constant, code mapping an event state to one of them
    * must return these field values from its own branches, not switch on them; reading any of them
    * initializes the class, which runs every assignment in the static block in one pass.
    */
   public static final int bc_event_expired_patch;
   public static final int bc_event_ongoing_patch;
   public static final int bc_event_upcoming_patch;
   public static final int bc_faq_btn_background = 2131165578;
   public static final int bc_fb_icon = 2131165579;
   public static final int bc_follow_suggestion_close_selector = 2131165580;
   public static final int bc_font_background = 2131165581;
   public static final int bc_free_sample_fill_data_editor = 2131165582;
   public static final int bc_fullscreen_background = 2131165583;
   public static final int bc_general_highlight_point = 2131165584;
   public static final int bc_general_option_left = 2131165585;
   public static final int bc_general_option_med = 2131165586;
   public static final int bc_general_option_right = 2131165587;
   public static final int bc_general_radius_black_background_no_border_ex = 2131165588;
   public static final int bc_general_radius_black_button_background = 2131165589;
   public static final int bc_general_radius_black_button_background_no_pressed = 2131165590;
   public static final int bc_general_radius_circle_it = 2131165591;
   public static final int bc_general_radius_comment_reply_background = 2131165592;
   /**
    * In the connect group, cache (2131165593), fail (2131165594), and post, success and wait
    * (2131165596 to 2131165598) are blank finals, while get (2131165595) is inline. Comparing a
    * stored id against all six with == works; using them as switch case labels compiles for get
    * alone.
    */
   public static final int bc_general_radius_connect_cache_background;
   public static final int bc_general_radius_connect_fail_background;
   public static final int bc_general_radius_connect_get_background = 2131165595;
   public static final int bc_general_radius_connect_post_background;
   public static final int bc_general_radius_connect_success_background;
   public static final int bc_general_radius_connect_wait_background;
   /**
    * demoex (2131165599) and follow_button_style (2131165600) are blank finals; the inline
    * follow_card at 2131165601 comes next, followed by grey and greylight at 2131165602 and
    * 2131165603.
    */
   public static final int bc_general_radius_demoex_background;
   public static final int bc_general_radius_follow_button_style_background;
   public static final int bc_general_radius_follow_card_background = 2131165601;
   public static final int bc_general_radius_grey_background_no_border = 2131165602;
   public static final int bc_general_radius_greylight_background_no_border = 2131165603;
   /**
    * The lite blue, pink and yellow ids (2131165604 to 2131165606) and new_button and
    * new_button_style1 (2131165607, 2131165608) are blank finals; new_button_style2, at
    * 2131165609, is the inline one of its set.
    */
   public static final int bc_general_radius_lite_blue_background_no_border;
   public static final int bc_general_radius_lite_pink_background_no_border;
   public static final int bc_general_radius_lite_yellow_background_no_border;
   public static final int bc_general_radius_new_button_background;
   public static final int bc_general_radius_new_button_style1_background;
   public static final int bc_general_radius_new_button_style2_background = 2131165609;
   public static final int bc_general_radius_pink_button = 2131165610;
   public static final int bc_general_radius_pink_button_background = 2131165611;
   public static final int bc_general_radius_product_button_background = 2131165612;
   /**
    * production (2131165613), white_no_border (2131165615) and white_no_border_with_padding
    * (2131165617) are blank finals alternating with the inline visit (2131165614),
    * white_no_border_ex (2131165616) and white_pink_border (2131165618), so consecutive lines here
    * switch kind each time.
    */
   public static final int bc_general_radius_production_background;
   public static final int bc_general_radius_visit_background = 2131165614;
   public static final int bc_general_radius_white_background_no_border;
   public static final int bc_general_radius_white_background_no_border_ex = 2131165616;
   public static final int bc_general_radius_white_background_no_border_with_padding;
   public static final int bc_general_radius_white_background_pink_border = 2131165618;
   public static final int bc_general_radius_white_background_with_border = 2131165619;
   public static final int bc_general_radius_white_button = 2131165620;
   public static final int bc_general_radius_white_button_background = 2131165621;
   public static final int bc_general_text_selector = 2131165622;
   public static final int bc_general_upper_line_background = 2131165623;
   public static final int bc_go_to_arrow = 2131165624;
   public static final int bc_gray_circle_background = 2131165625;
   public static final int bc_guideline_backgroud = 2131165626;
   /**
    * Twelve bare bc_horo_<sign> ids are blank finals. Aquarius to gemini (2131165627 to
    * 2131165631) come before the header ids, leo and libra (2131165644, 2131165645) come after
    * them, and pisces onward (from 2131165682) only after the whole list block, because the names
    * sort that way.
    */
   public static final int bc_horo_aquarius;
   public static final int bc_horo_aries;
   public static final int bc_horo_cancer;
   public static final int bc_horo_capricorn;
   public static final int bc_horo_gemini;
   /**
    * The twelve header ids are consecutive blank finals, from 2131165632 for aquarius to
    * 2131165643 for virgo, in alphabetical order of sign.
    */
   public static final int bc_horo_header_aquarius;
   public static final int bc_horo_header_aries;
   public static final int bc_horo_header_cancer;
   public static final int bc_horo_header_capricorn;
   public static final int bc_horo_header_gemini;
   public static final int bc_horo_header_leo;
   public static final int bc_horo_header_libra;
   public static final int bc_horo_header_pisces;
   public static final int bc_horo_header_sagittarius;
   public static final int bc_horo_header_scorpio;
   public static final int bc_horo_header_taurus;
   public static final int bc_horo_header_virgo;
   public static final int bc_horo_leo;
   public static final int bc_horo_libra;
   /**
    * Each sign in the list group has three consecutive inline ids, the base, then _n, then _s:
    * aquarius takes 2131165646, 2131165647 and 2131165648, and virgo ends the run at 2131165681.
    * Unlike the bare and header ids, these are compile-time constants and may be used as case
    * labels.
    */
   public static final int bc_horo_list_aquarius = 2131165646;
   public static final int bc_horo_list_aquarius_n = 2131165647;
   public static final int bc_horo_list_aquarius_s = 2131165648;
   public static final int bc_horo_list_aries = 2131165649;
   public static final int bc_horo_list_aries_n = 2131165650;
   public static final int bc_horo_list_aries_s = 2131165651;
   public static final int bc_horo_list_cancer = 2131165652;
   public static final int bc_horo_list_cancer_n = 2131165653;
   public static final int bc_horo_list_cancer_s = 2131165654;
   public static final int bc_horo_list_capricorn = 2131165655;
   public static final int bc_horo_list_capricorn_n = 2131165656;
   public static final int bc_horo_list_capricorn_s = 2131165657;
   public static final int bc_horo_list_gemini = 2131165658;
   public static final int bc_horo_list_gemini_n = 2131165659;
   public static final int bc_horo_list_gemini_s = 2131165660;
   public static final int bc_horo_list_leo = 2131165661;
   public static final int bc_horo_list_leo_n = 2131165662;
   public static final int bc_horo_list_leo_s = 2131165663;
   public static final int bc_horo_list_libra = 2131165664;
   public static final int bc_horo_list_libra_n = 2131165665;
   public static final int bc_horo_list_libra_s = 2131165666;
   public static final int bc_horo_list_pisces = 2131165667;
   public static final int bc_horo_list_pisces_n = 2131165668;
   public static final int bc_horo_list_pisces_s = 2131165669;
   public static final int bc_horo_list_sagittarius = 2131165670;
   public static final int bc_horo_list_sagittarius_n = 2131165671;
   public static final int bc_horo_list_sagittarius_s = 2131165672;
   public static final int bc_horo_list_scorpio = 2131165673;
   public static final int bc_horo_list_scorpio_n = 2131165674;
   public static final int bc_horo_list_scorpio_s = 2131165675;
   public static final int bc_horo_list_taurus = 2131165676;
   public static final int bc_horo_list_taurus_n = 2131165677;
   public static final int bc_horo_list_taurus_s = 2131165678;
   public static final int bc_horo_list_virgo = 2131165679;
   public static final int bc_horo_list_virgo_n = 2131165680;
   public static final int bc_horo_list_virgo_s = 2131165681;
   /**
    * pisces to taurus are blank finals 2131165682 to 2131165685. The inline bc_horo_top_banner
    * (2131165686) sorts between taurus and virgo, so bc_horo_virgo is 2131165687 rather than one
    * above taurus.
    */
   public static final int bc_horo_pisces;
   public static final int bc_horo_sagittarius;
   public static final int bc_horo_scorpio;
   public static final int bc_horo_taurus;
   public static final int bc_horo_top_banner = 2131165686;
   public static final int bc_horo_virgo;
   /**
    * badge_star_l (2131165688) and badge_star_m (2131165689) are blank finals; badge_star_xs,
    * inline at 2131165690, is the only constant of the three sizes.
    */
   public static final int bc_ico_badge_star_l;
   public static final int bc_ico_badge_star_m;
   public static final int bc_ico_badge_star_xs = 2131165690;
   public static final int bc_ico_ca_cloud = 2131165691;
   public static final int bc_ico_ca_gift = 2131165692;
   public static final int bc_ico_ca_makeup = 2131165693;
   public static final int bc_ico_discount = 2131165694;
   public static final int bc_ico_enter_n = 2131165695;
   /**
    * From bc_ico_good (2131165696) through bc_ico_sns_weibo (2131165712), all seventeen ids are
    * blank finals assigned in the static block, one unbroken run with no inline member. None of
    * them can be a switch case label, so a mapping from share target to icon must use if chains or
    * a map filled at run time.
    */
   public static final int bc_ico_good;
   public static final int bc_ico_sns_bc;
   public static final int bc_ico_sns_bcm;
   public static final int bc_ico_sns_fb;
   public static final int bc_ico_sns_gplus;
   public static final int bc_ico_sns_instagram;
   public static final int bc_ico_sns_line;
   public static final int bc_ico_sns_mail_android;
   public static final int bc_ico_sns_msg_android;
   public static final int bc_ico_sns_redbook;
   public static final int bc_ico_sns_snap;
   public static final int bc_ico_sns_tiktok;
   public static final int bc_ico_sns_twitter;
   public static final int bc_ico_sns_u;
   public static final int bc_ico_sns_wechat;
   public static final int bc_ico_sns_wechat_moment;
   public static final int bc_ico_sns_weibo;
   /**
    * The first inline id after the blank run, at 2131165713; bc_ico_ycl_emoji_oops follows at
    * 2131165714.
    */
   public static final int bc_ico_ycl_checkincircle = 2131165713;
   public static final int bc_ico_ycl_emoji_oops = 2131165714;
   public static final int bc_icon_act_n = 2131165715;
   public static final int bc_icon_act_p = 2131165716;
   public static final int bc_icon_act_s = 2131165717;
   /**
    * bc_icon_add_n (2131165718) and bc_icon_b_n (2131165720) are blank finals, while their
    * neighbours auto_follow (2131165719) and b_p (2131165721) are inline. So b_n and b_p, which
    * differ only in the suffix, are of different kinds: one can be a case label and the other
    * cannot.
    */
   public static final int bc_icon_add_n;
   public static final int bc_icon_auto_follow = 2131165719;
   public static final int bc_icon_b_n;
   public static final int bc_icon_b_p = 2131165721;
   /**
    * beautyist (2131165722), brand (2131165723), challenge (2131165725) and contests (2131165727)
    * are blank finals, interleaved with the inline camera (2131165724) and clock (2131165726).
    */
   public static final int bc_icon_beautyist;
   public static final int bc_icon_brand;
   public static final int bc_icon_camera = 2131165724;
   public static final int bc_icon_challenge;
   public static final int bc_icon_clock = 2131165726;
   public static final int bc_icon_contests;
   public static final int bc_icon_default_me_n = 2131165728;
   public static final int bc_icon_discover_n = 2131165729;
   public static final int bc_icon_dots = 2131165730;
   public static final int bc_icon_dropdown = 2131165731;
   public static final int bc_icon_dropdown_g = 2131165732;
   public static final int bc_icon_dropdown_n = 2131165733;
   public static final int bc_icon_editorials;
   public static final int bc_icon_follower = 2131165735;
   public static final int bc_icon_gifts;
   public static final int bc_icon_home = 2131165737;
   public static final int bc_icon_home_n = 2131165738;
   public static final int bc_icon_home_p = 2131165739;
   public static final int bc_icon_home_s = 2131165740;
   /**
    * horoscope, howto, igicon and index are consecutive blank finals 2131165741 to 2131165744;
    * invite_friends is inline at 2131165745, and looks is blank again at 2131165746.
    */
   public static final int bc_icon_horoscope;
   public static final int bc_icon_howto;
   public static final int bc_icon_igicon;
   public static final int bc_icon_index;
   public static final int bc_icon_invite_friends = 2131165745;
   public static final int bc_icon_looks;
   public static final int bc_icon_me_n = 2131165747;
   public static final int bc_icon_me_p = 2131165748;
   public static final int bc_icon_me_s = 2131165749;
   public static final int bc_icon_more_n = 2131165750;
   public static final int bc_icon_more_p = 2131165751;
   public static final int bc_icon_pick_a_circle = 2131165752;
   public static final int bc_icon_post_n = 2131165753;
   public static final int bc_icon_post_p = 2131165754;
   public static final int bc_icon_post_s = 2131165755;
   public static final int bc_icon_post_video = 2131165756;
   public static final int bc_icon_product_more_info_small = 2131165757;
   public static final int bc_icon_product_try = 2131165758;
   public static final int bc_icon_reviews;
   public static final int bc_icon_search_n = 2131165760;
   public static final int bc_icon_search_p = 2131165761;
   public static final int bc_icon_search_s = 2131165762;
   public static final int bc_icon_shop_cart = 2131165763;
   public static final int bc_icon_shop_n = 2131165764;
   public static final int bc_icon_shop_p = 2131165765;
   public static final int bc_icon_shop_s = 2131165766;
   public static final int bc_icon_shot_n = 2131165767;
   public static final int bc_icon_shot_p = 2131165768;
   /**
    * show (2131165769) and store_tile (2131165770) are blank finals, tags (2131165771) is inline,
    * and tags_add (2131165772) and tips (2131165773) are blank, so bc_icon_tags and
    * bc_icon_tags_add are of different kinds.
    */
   public static final int bc_icon_show;
   public static final int bc_icon_store_tile;
   public static final int bc_icon_tags = 2131165771;
   public static final int bc_icon_tags_add;
   public static final int bc_icon_tips;
   public static final int bc_icon_try_it = 2131165774;
   public static final int bc_icon_try_it_ex = 2131165775;
   public static final int bc_icon_video = 2131165776;
   public static final int bc_icon_warning = 2131165777;
   /**
    * Assigned 2131165778 in the static block, between bc_icon_warning (2131165777) and bc_icon_x_n
    * (2131165779).
    */
   public static final int bc_icon_weeklystar;
   public static final int bc_icon_x_n = 2131165779;
   public static final int bc_image_selector_bc_register_background = 2131165780;
   public static final int bc_image_selector_cloud_album_detail_delete = 2131165781;
   public static final int bc_image_selector_cloud_album_detail_edit = 2131165782;
   public static final int bc_image_selector_cloud_album_detail_save = 2131165783;
   public static final int bc_image_selector_home_camera_btn = 2131165784;
   public static final int bc_image_selector_launcher_act_btn = 2131165785;
   public static final int bc_image_selector_launcher_home_btn = 2131165786;
   public static final int bc_image_selector_launcher_home_btn_ymk_b = 2131165787;
   public static final int bc_image_selector_launcher_me_btn = 2131165788;
   public static final int bc_image_selector_launcher_me_btn_b = 2131165789;
   public static final int bc_image_selector_launcher_notification_btn = 2131165790;
   public static final int bc_image_selector_launcher_notification_btn_ymk_b = 2131165791;
   public static final int bc_image_selector_launcher_search_btn = 2131165792;
   public static final int bc_image_selector_launcher_search_btn_ymk_b = 2131165793;
   public static final int bc_image_selector_launcher_shop_btn = 2131165794;
   public static final int bc_image_selector_launcher_shot_btn = 2131165795;
   public static final int bc_image_selector_launcher_trending_btn = 2131165796;
   public static final int bc_image_selector_launcher_trending_btn_ymk_b = 2131165797;
   public static final int bc_image_selector_point_dialog_btn_pink = 2131165798;
   public static final int bc_image_selector_post_cancel_btn = 2131165799;
   public static final int bc_image_selector_share_card_btn_green = 2131165800;
   public static final int bc_image_selector_slider_thumb_nodisable_horizontal = 2131165801;
   /**
    * Of the nine top_bar_btn ids from 2131165802 to 2131165810, back_red_violet (2131165805) alone
    * is inline; add, back and back_black (2131165802 to 2131165804) and back_white_y, home, list,
    * message and share (2131165806 to 2131165810) are blank finals.
    */
   public static final int bc_image_selector_top_bar_btn_add;
   public static final int bc_image_selector_top_bar_btn_back;
   public static final int bc_image_selector_top_bar_btn_back_black;
   public static final int bc_image_selector_top_bar_btn_back_red_violet = 2131165805;
   public static final int bc_image_selector_top_bar_btn_back_white_y;
   public static final int bc_image_selector_top_bar_btn_home;
   public static final int bc_image_selector_top_bar_btn_list;
   public static final int bc_image_selector_top_bar_btn_message;
   public static final int bc_image_selector_top_bar_btn_share;
   public static final int bc_image_selector_training_schedule = 2131165811;
   public static final int bc_img_live = 2131165812;
   public static final int bc_img_take_photo = 2131165813;
   public static final int bc_img_ycl_schedule = 2131165814;
   public static final int bc_img_ycl_schedule_10 = 2131165815;
   public static final int bc_img_ymk_mycoupon_ycs_bag = 2131165816;
   /**
    * Assigned 2131165817 in the static block, between the inline bc_img_ymk_mycoupon_ycs_bag
    * (2131165816) and bc_info_background_selector (2131165818).
    */
   public static final int bc_indicator_dot;
   public static final int bc_info_background_selector = 2131165818;
   public static final int bc_invite_btn_copy_link = 2131165819;
   public static final int bc_invite_btn_email = 2131165820;
   public static final int bc_invite_btn_fb_messager = 2131165821;
   public static final int bc_invite_icon_contacts = 2131165822;
   public static final int bc_invite_icon_contacts_g = 2131165823;
   public static final int bc_invite_icon_contacts_p = 2131165824;
   public static final int bc_invite_icon_more = 2131165825;
   public static final int bc_invite_icon_more_g = 2131165826;
   public static final int bc_invite_icon_more_p = 2131165827;
   public static final int bc_invite_icon_twitter = 2131165828;
   public static final int bc_invite_icon_twitter_g = 2131165829;
   public static final int bc_invite_icon_twitter_p = 2131165830;
   public static final int bc_issue_background = 2131165831;
   public static final int bc_issue_bottom_option = 2131165832;
   public static final int bc_issue_bottom_option_highlight = 2131165833;
   /**
    * comment_time (2131165834) and comment_unlike (2131165835) are blank finals; further down,
    * reward_repost_ico (2131165839) is a blank final among the inline reward ids 2131165837,
    * 2131165838 and 2131165840.
    */
   public static final int bc_issue_comment_time;
   public static final int bc_issue_comment_unlike;
   public static final int bc_issue_download = 2131165836;
   public static final int bc_issue_reward_comment_ico = 2131165837;
   public static final int bc_issue_reward_like_ico = 2131165838;
   public static final int bc_issue_reward_repost_ico;
   public static final int bc_issue_reward_time_ico = 2131165840;
   public static final int bc_item_bg_selector = 2131165841;
   public static final int bc_item_check_icon_selector = 2131165842;
   public static final int bc_layer_list_slider_horizontal = 2131165843;
   public static final int bc_like_selector = 2131165844;
   public static final int bc_like_selector_white = 2131165845;
   public static final int bc_live_reward_card_background = 2131165846;
   public static final int bc_lock_board_icon = 2131165847;
   public static final int bc_main_bottom_btn_selector = 2131165848;
   public static final int bc_me_avatar_icon_background = 2131165849;
   public static final int bc_me_banner_cover_mask = 2131165850;
   public static final int bc_me_changephoto_circle_ico = 2131165851;
   public static final int bc_me_clean = 2131165852;
   public static final int bc_me_coin_btn_background = 2131165853;
   public static final int bc_me_create_icon = 2131165854;
   public static final int bc_me_indicator_dot = 2131165855;
   /**
    * bc_me_tab (2131165856) and bc_me_tab_with_sep (2131165857) are both blank finals, after the
    * inline bc_me_indicator_dot (2131165855).
    */
   public static final int bc_me_tab;
   public static final int bc_me_tab_with_sep;
   public static final int bc_network_error = 2131165858;
   public static final int bc_network_unstable_animation = 2131165859;
   public static final int bc_newfeature_tab = 2131165860;
   public static final int bc_not_now_background = 2131165861;
   public static final int bc_notification_background = 2131165862;
   public static final int bc_notification_divider = 2131165863;
   /**
    * Assigned 2131165864, between the inline notification divider (2131165863) and
    * bc_perfect_logotype (2131165865).
    */
   public static final int bc_notification_pf_divider;
   public static final int bc_perfect_logotype = 2131165865;
   public static final int bc_permission_hint_background = 2131165866;
   public static final int bc_permission_hint_logo = 2131165867;
   public static final int bc_photo_btn_select_selector = 2131165868;
   public static final int bc_photo_checked = 2131165869;
   /**
    * Assigned 2131165870 in the static block; the inline bc_photo_checked (2131165869) and
    * bc_play_video_selector (2131165871) are on either side.
    */
   public static final int bc_photo_library_icon;
   public static final int bc_play_video_selector = 2131165871;
   public static final int bc_play_video_selector_ex = 2131165872;
   public static final int bc_play_video_thumb = 2131165873;
   public static final int bc_plus_icon = 2131165874;
   public static final int bc_point_hint_radius_black_alpha75_background = 2131165875;
   public static final int bc_popup_x = 2131165876;
   public static final int bc_post_comment_divider = 2131165877;
   public static final int bc_post_comment_text_background = 2131165878;
   public static final int bc_post_list_background = 2131165879;
   public static final int bc_post_live_radius_pink_background_big_no_border = 2131165880;
   public static final int bc_post_live_radius_pink_background_no_border = 2131165881;
   public static final int bc_post_option_circle_it = 2131165882;
   public static final int bc_post_option_circle_it_s = 2131165883;
   public static final int bc_post_option_circle_it_w = 2131165884;
   public static final int bc_post_option_comment = 2131165885;
   public static final int bc_post_option_comment_w = 2131165886;
   public static final int bc_post_option_like = 2131165887;
   public static final int bc_post_option_like_s = 2131165888;
   public static final int bc_post_option_like_w = 2131165889;
   public static final int bc_post_option_vote = 2131165890;
   public static final int bc_post_option_vote_s = 2131165891;
   public static final int bc_post_product_tag_s = 2131165892;
   public static final int bc_post_rounded_mask = 2131165893;
   public static final int bc_post_tag_bg = 2131165894;
   public static final int bc_product_arrow = 2131165895;
   public static final int bc_product_list_brand_all_btn_background = 2131165896;
   public static final int bc_product_list_btn_background = 2131165897;
   public static final int bc_product_review_background = 2131165898;
   public static final int bc_product_review_circle_selector = 2131165899;
   public static final int bc_product_review_rectangle_background = 2131165900;
   public static final int bc_product_review_rectangle_selector = 2131165901;
   public static final int bc_product_review_user_avatar_background = 2131165902;
   public static final int bc_profile_checkbox = 2131165903;
   public static final int bc_profile_texture_hair_color = 2131165904;
   public static final int bc_profile_texture_hair_frame = 2131165905;
   public static final int bc_profile_texture_hair_texture = 2131165906;
   public static final int bc_publications_follow = 2131165907;
   public static final int bc_publications_selector = 2131165908;
   public static final int bc_rating_bar = 2131165909;
   public static final int bc_rating_bar_large = 2131165910;
   public static final int bc_rating_star_large = 2131165911;
   public static final int bc_rating_star_post = 2131165912;
   public static final int bc_red_dot = 2131165913;
   public static final int bc_register_btn_selector = 2131165914;
   public static final int bc_register_email_btn_selector = 2131165915;
   public static final int bc_register_fb_btn_selector = 2131165916;
   public static final int bc_register_fb_msg_btn_selector = 2131165917;
   public static final int bc_register_input_editor_hightlight = 2131165918;
   public static final int bc_register_input_editor_radius = 2131165919;
   public static final int bc_register_line_btn_selector = 2131165920;
   public static final int bc_register_others_btn_selector = 2131165921;
   public static final int bc_register_twitter_btn_selector = 2131165922;
   public static final int bc_register_wechat_btn_selector = 2131165923;
   public static final int bc_register_weibo_btn_selector = 2131165924;
   /**
    * Assigned 2131165925, directly before the inline bc_report_radio_selector (2131165926).
    */
   public static final int bc_report_button_background;
   public static final int bc_report_radio_selector = 2131165926;
   public static final int bc_round_corners_black_background_alpha60 = 2131165927;
   public static final int bc_rounded_corner = 2131165928;
   public static final int bc_rounded_corner_category_background = 2131165929;
   public static final int bc_rounded_corner_white = 2131165930;
   public static final int bc_search_clear_btn_background = 2131165931;
   public static final int bc_search_clear_text_x = 2131165932;
   public static final int bc_search_icon = 2131165933;
   public static final int bc_search_word_background = 2131165934;
   public static final int bc_search_word_x = 2131165935;
   public static final int bc_seekbar_video_horizontal = 2131165936;
   public static final int bc_selector_category_spinner = 2131165937;
   public static final int bc_share_in_arrow = 2131165938;
   /**
    * share_in_back (2131165939) and share_in_exit (2131165940) are blank finals; bc_share_in_arrow
    * (2131165938) and bc_sharein_selector (2131165941) around them are inline.
    */
   public static final int bc_share_in_back;
   public static final int bc_share_in_exit;
   public static final int bc_sharein_selector = 2131165941;
   public static final int bc_shop_cart_circle_background = 2131165942;
   public static final int bc_smart_tag_bg_n = 2131165943;
   public static final int bc_smart_tag_bg_p = 2131165944;
   public static final int bc_smart_tag_bg_selector = 2131165945;
   public static final int bc_sold_out = 2131165946;
   public static final int bc_squircle_btn_pink_border_background_selector = 2131165947;
   public static final int bc_star_full = 2131165948;
   public static final int bc_star_full_post = 2131165949;
   public static final int bc_star_large_grey = 2131165950;
   public static final int bc_star_large_pink = 2131165951;
   public static final int bc_star_large_yellow = 2131165952;
   public static final int bc_star_none = 2131165953;
   public static final int bc_star_none_post = 2131165954;
   public static final int bc_storelink_btn = 2131165955;
   public static final int bc_sub_post_divider = 2131165956;
   public static final int bc_tab_shadow = 2131165957;
   public static final int bc_textview_selector = 2131165958;
   public static final int bc_tile_divider = 2131165959;
   public static final int bc_topbar_background = 2131165960;
   public static final int bc_topbar_btn = 2131165961;
   public static final int bc_topbar_circle_btn = 2131165962;
   public static final int bc_topbar_circle_btn_oval = 2131165963;
   public static final int bc_transparent = 2131165964;
   public static final int bc_trending_tag_rounded_mask = 2131165965;
   public static final int bc_tutorial_arrow_01 = 2131165966;
   public static final int bc_tutorial_hand_01 = 2131165967;
   public static final int bc_up_icon = 2131165968;
   public static final int bc_updown_shadow = 2131165969;
   public static final int bc_upgrade_panel = 2131165970;
   public static final int bc_upload_icon = 2131165971;
   public static final int bc_upload_progressbar = 2131165972;
   public static final int bc_user_ico_beautyists = 2131165973;
   public static final int bc_user_ico_brand = 2131165974;
   public static final int bc_user_ico_mags = 2131165975;
   public static final int bc_user_ico_master = 2131165976;
   /**
    * The three weekly ids are consecutive blank finals, 2131165977 to 2131165979, so weekly_no1 +
    * 2 equals weekly_no3 numerically; nothing but their current assignments makes that hold.
    */
   public static final int bc_user_ico_weekly_no1;
   public static final int bc_user_ico_weekly_no2;
   public static final int bc_user_ico_weekly_no3;
   public static final int bc_userporfile_hair_selector = 2131165980;
   public static final int bc_userporfile_radio_selector = 2131165981;
   public static final int bc_userporfile_radio_selector_background = 2131165982;
   public static final int bc_userprofile_color_box = 2131165983;
   public static final int bc_userprofile_editbox_option = 2131165984;
   public static final int bc_userprofile_editbox_option_divider = 2131165985;
   public static final int bc_userprofile_editbox_out_panel = 2131165986;
   public static final int bc_userprofile_panel_background = 2131165987;
   public static final int bc_userprofile_selector = 2131165988;
   public static final int bc_usersetting_background_selector = 2131165989;
   public static final int bc_verify_mail_icon_n = 2131165990;
   public static final int bc_vertical_divider = 2131165991;
   public static final int bc_video_post_item_gradient = 2131165992;
   /**
    * bc_virtual_background (2131165993) and bc_vote_selector (2131165994) are blank finals before
    * the inline bc_waiting_cursor (2131165995).
    */
   public static final int bc_virtual_background;
   public static final int bc_vote_selector;
   public static final int bc_waiting_cursor = 2131165995;
   public static final int bc_waiting_cursor_image = 2131165996;
   public static final int bc_white_rounded_mask = 2131165997;
   public static final int bc_write_post_delete = 2131165998;
   public static final int bc_write_post_panel_background = 2131165999;
   public static final int bc_write_post_photo_background = 2131166000;
   public static final int bc_write_post_photo_background_ex = 2131166001;
   public static final int bc_ycl_pause = 2131166002;
   public static final int bc_ycl_play = 2131166003;
   /**
    * The bc_ ids end at bc_ycl_play (2131166003) and this one starts at 2131166009, leaving five
    * numbers with no field here. The bg_* ids that follow are spread wider still: 2131166009,
    * 2131166019, 2131166027, 2131166028, 2131166030, 2131166034, 2131166038.
    */
   public static final int bg_chat_photo_msg = 2131166009;
   public static final int bg_icon_home = 2131166019;
   public static final int bg_post_pm_l = 2131166027;
   public static final int bg_post_pm_s = 2131166028;
   public static final int bg_radius_back_key_background = 2131166030;
   public static final int bg_selector_view_item_post_tag = 2131166034;
   public static final int bg_spinner_select = 2131166038;
   public static final int bipa_dialog_white_background = 2131166044;
   public static final int bipa_icon = 2131166045;
   /**
    * Both 1to1 ids are blank finals, 2131166055 and 2131166056, between bipa_icon (2131166045) and
    * btn_back_livebanner (2131166092); those gaps hold no field in this class.
    */
   public static final int btn_1to1_consult_video_offline_xs;
   public static final int btn_1to1_consult_video_online_xs;
   public static final int btn_back_livebanner = 2131166092;
   /**
    * Assigned 2131166095 in the static block, directly before the inline btn_bc_bell_n
    * (2131166096).
    */
   public static final int btn_background_n;
   public static final int btn_bc_bell_n = 2131166096;
   public static final int btn_bc_bell_s = 2131166097;
   public static final int btn_bc_comment_camera_off = 2131166098;
   public static final int btn_bc_comment_camera_on = 2131166099;
   public static final int btn_bc_delete_xo = 2131166100;
   public static final int btn_bc_edit_message = 2131166101;
   public static final int btn_bc_suggestion_delete_n = 2131166102;
   public static final int btn_bc_suggestion_delete_p = 2131166103;
   /**
    * copylink (2131166104) and more (2131166105) are blank finals that continue directly after
    * btn_bc_suggestion_delete_p (2131166103).
    */
   public static final int btn_bcshare_copylink;
   public static final int btn_bcshare_more;
   /**
    * The numbers jump from 2131166105 to 2131166138 here, and the btn_* ids below keep skipping
    * (6165 to 6170, 6179 to 6205), so in this stretch an id's neighbour is not one away.
    */
   public static final int btn_buy_new_n = 2131166138;
   public static final int btn_buy_new_p = 2131166139;
   public static final int btn_challenge_checkbox_checked_pk = 2131166153;
   public static final int btn_check = 2131166154;
   public static final int btn_check_n = 2131166155;
   public static final int btn_check_s = 2131166156;
   public static final int btn_check_select_n = 2131166157;
   public static final int btn_check_select_n_1 = 2131166158;
   public static final int btn_check_select_p = 2131166159;
   public static final int btn_checkb_p = 2131166160;
   public static final int btn_checkb_s = 2131166161;
   public static final int btn_checkbox_checked_mtrl = 2131166162;
   public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131166163;
   public static final int btn_checkbox_unchecked_mtrl = 2131166164;
   public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131166165;
   public static final int btn_close = 2131166170;
   public static final int btn_cloud_delete_n = 2131166174;
   public static final int btn_cloud_delete_p = 2131166175;
   public static final int btn_cloud_edit_n = 2131166176;
   public static final int btn_cloud_edit_p = 2131166177;
   public static final int btn_cloud_save_n = 2131166178;
   public static final int btn_cloud_save_p = 2131166179;
   public static final int btn_message_n = 2131166205;
   public static final int btn_newhelp_n = 2131166216;
   public static final int btn_newhelp_p = 2131166217;
   public static final int btn_pause = 2131166220;
   public static final int btn_pg_add = 2131166221;
   public static final int btn_pg_photo = 2131166222;
   public static final int btn_pg_video = 2131166223;
   public static final int btn_play = 2131166228;
   public static final int btn_radio_off_mtrl = 2131166231;
   public static final int btn_radio_off_to_on_mtrl_animation = 2131166232;
   public static final int btn_radio_on_mtrl = 2131166233;
   public static final int btn_radio_on_to_off_mtrl_animation = 2131166234;
   public static final int btn_rating_star_select = 2131166235;
   public static final int btn_rating_star_unselect = 2131166236;
   public static final int btn_report_checked = 2131166239;
   public static final int btn_report_nocheck = 2131166240;
   public static final int btn_ymkbc_video = 2131166280;
   public static final int challenge_pencil = 2131166296;
   public static final int check = 2131166297;
   public static final int color_selector_bc_daily_horo_unlock_text = 2131166308;
   /**
    * The two colorbtn ids are blank finals 2131166309 and 2131166310, set between
    * color_selector_bc_daily_horo_unlock_text (2131166308) and the com_facebook_* ids starting at
    * 2131166311.
    */
   public static final int colorbtn_eyeshadow_color;
   public static final int colorbtn_eyeshadow_color_shine;
   public static final int com_facebook_auth_dialog_background = 2131166311;
   public static final int com_facebook_auth_dialog_cancel_background = 2131166312;
   public static final int com_facebook_auth_dialog_header_background = 2131166313;
   public static final int com_facebook_button_background = 2131166314;
   public static final int com_facebook_button_icon = 2131166315;
   public static final int com_facebook_button_like_background = 2131166316;
   public static final int com_facebook_button_like_icon_selected = 2131166317;
   public static final int com_facebook_button_send_background = 2131166318;
   public static final int com_facebook_button_send_icon_blue = 2131166319;
   public static final int com_facebook_button_send_icon_white = 2131166320;
   public static final int com_facebook_close = 2131166321;
   public static final int com_facebook_favicon_blue = 2131166322;
   public static final int com_facebook_profile_picture_blank_portrait = 2131166323;
   public static final int com_facebook_profile_picture_blank_square = 2131166324;
   public static final int com_facebook_send_button_icon = 2131166325;
   public static final int com_facebook_tooltip_black_background = 2131166326;
   public static final int com_facebook_tooltip_black_bottomnub = 2131166327;
   public static final int com_facebook_tooltip_black_topnub = 2131166328;
   public static final int com_facebook_tooltip_black_xout = 2131166329;
   public static final int com_facebook_tooltip_blue_background = 2131166330;
   public static final int com_facebook_tooltip_blue_bottomnub = 2131166331;
   public static final int com_facebook_tooltip_blue_topnub = 2131166332;
   public static final int com_facebook_tooltip_blue_xout = 2131166333;
   public static final int coupon_bg = 2131166353;
   public static final int design_bottom_navigation_item_background = 2131166356;
   public static final int design_fab_background = 2131166357;
   public static final int design_ic_visibility = 2131166358;
   public static final int design_ic_visibility_off = 2131166359;
   public static final int design_password_eye = 2131166360;
   public static final int design_snackbar_background = 2131166361;
   public static final int detail_mask_color = 2131166362;
   public static final int doc_thumbnail_default = 2131166368;
   /**
    * These exo ids fill 28 consecutive inline numbers, 2131166371 to 2131166398, in alphabetical
    * order of name; the block is followed by a gap up to fast_scroller_bubble at 2131166402.
    */
   public static final int exo_controls_fastforward = 2131166371;
   public static final int exo_controls_fullscreen_enter = 2131166372;
   public static final int exo_controls_fullscreen_exit = 2131166373;
   public static final int exo_controls_next = 2131166374;
   public static final int exo_controls_pause = 2131166375;
   public static final int exo_controls_play = 2131166376;
   public static final int exo_controls_previous = 2131166377;
   public static final int exo_controls_repeat_all = 2131166378;
   public static final int exo_controls_repeat_off = 2131166379;
   public static final int exo_controls_repeat_one = 2131166380;
   public static final int exo_controls_rewind = 2131166381;
   public static final int exo_controls_shuffle = 2131166382;
   public static final int exo_edit_mode_logo = 2131166383;
   public static final int exo_icon_fastforward = 2131166384;
   public static final int exo_icon_next = 2131166385;
   public static final int exo_icon_pause = 2131166386;
   public static final int exo_icon_play = 2131166387;
   public static final int exo_icon_previous = 2131166388;
   public static final int exo_icon_rewind = 2131166389;
   public static final int exo_icon_stop = 2131166390;
   public static final int exo_notification_fastforward = 2131166391;
   public static final int exo_notification_next = 2131166392;
   public static final int exo_notification_pause = 2131166393;
   public static final int exo_notification_play = 2131166394;
   public static final int exo_notification_previous = 2131166395;
   public static final int exo_notification_rewind = 2131166396;
   public static final int exo_notification_small_icon = 2131166397;
   public static final int exo_notification_stop = 2131166398;
   public static final int fast_scroller_bubble = 2131166402;
   public static final int fast_scroller_handle = 2131166403;
   public static final int ic_camera = 2131166422;
   public static final int ic_dir_choose = 2131166423;
   public static final int ic_mtrl_chip_checked_black = 2131166425;
   public static final int ic_mtrl_chip_checked_circle = 2131166426;
   public static final int ic_mtrl_chip_close_circle = 2131166427;
   /**
    * Assigned 2131166428 in the static block, between ic_mtrl_chip_close_circle (2131166427) and
    * ico_btp_48x48 (2131166431).
    */
   public static final int ic_photo_loading;
   public static final int ico_btp_48x48 = 2131166431;
   public static final int ico_btp_70x70 = 2131166432;
   public static final int ico_coin_48x48 = 2131166437;
   public static final int ico_eye_list_b = 2131166442;
   public static final int ico_me_page_coins = 2131166449;
   public static final int ico_me_page_level = 2131166450;
   public static final int ico_me_page_orders = 2131166451;
   public static final int ico_me_page_wishlist = 2131166452;
   public static final int ico_mypage_coupon = 2131166453;
   public static final int ico_permission_album = 2131166459;
   public static final int ico_setting_n = 2131166465;
   public static final int ico_setting_p = 2131166466;
   public static final int ico_wifi_m0 = 2131166489;
   public static final int ico_wifi_m1 = 2131166490;
   public static final int ico_wifi_m2 = 2131166491;
   public static final int ico_wifi_m3 = 2131166492;
   public static final int ico_wifi_m4 = 2131166493;
   public static final int ico_ycl_checkincircle = 2131166494;
   public static final int ico_ycl_coin_130 = 2131166495;
   public static final int icon_home_n = 2131166502;
   public static final int icon_home_n_n = 2131166503;
   public static final int icon_home_n_p = 2131166504;
   public static final int icon_home_p = 2131166505;
   public static final int icon_home_s = 2131166506;
   public static final int icon_home_s_n = 2131166507;
   public static final int icon_home_s_p = 2131166508;
   public static final int icon_home_s_s_n = 2131166509;
   public static final int icon_home_s_s_p = 2131166510;
   public static final int icon_large_check = 2131166514;
   public static final int icon_live = 2131166515;
   public static final int icon_love_list_b = 2131166516;
   public static final int icon_me_n = 2131166517;
   public static final int icon_me_p = 2131166518;
   public static final int icon_me_s = 2131166519;
   public static final int icon_notice_n = 2131166530;
   public static final int icon_notice_p = 2131166531;
   public static final int icon_notice_s = 2131166532;
   public static final int icon_openapp = 2131166533;
   public static final int icon_post_downd = 2131166534;
   public static final int icon_post_n = 2131166535;
   public static final int icon_post_p = 2131166536;
   public static final int icon_post_s = 2131166537;
   public static final int icon_search_n = 2131166538;
   public static final int icon_search_p = 2131166539;
   public static final int icon_search_s = 2131166540;
   public static final int icon_video_cloude = 2131166545;
   public static final int icon_yellow_heart = 2131166546;
   /**
    * Assigned 2131166599 in the static block, the last blank final; the inline
    * image_selector_detail_pattern_border follows at 2131166600.
    */
   public static final int image_selector_detail_item;
   public static final int image_selector_detail_pattern_border = 2131166600;
   public static final int image_selector_detail_purchase_background = 2131166601;
   public static final int image_selector_detail_tutorial_background = 2131166602;
   public static final int image_selector_help_btn = 2131166623;
   public static final int image_selector_launcher_home_btn = 2131166627;
   public static final int image_selector_me_setting = 2131166633;
   public static final int image_selector_slider_thumb_nodisable_horizontal = 2131166650;
   public static final int image_selector_slider_thumb_nodisable_vertical = 2131166651;
   public static final int image_selector_star = 2131166653;
   public static final int img_1to1_gifts = 2131166682;
   public static final int img_attios_db_checko = 2131166683;
   public static final int img_challenge_beforeafter_bar_wht = 2131166684;
   public static final int img_send_point = 2131166689;
   public static final int img_ymk_mycoupon_triangle_m = 2131166692;
   public static final int item_country_bg_selector = 2131166693;
   public static final int item_detail_palette_color_chooser_outer_mask = 2131166694;
   public static final int layer_list_slider_vertical = 2131166701;
   public static final int layout_selector = 2131166704;
   public static final int livecore_btn_close_n = 2131166707;
   public static final int livecore_btn_close_p = 2131166708;
   public static final int messenger_bubble_large_blue = 2131166719;
   public static final int messenger_bubble_large_white = 2131166720;
   public static final int messenger_bubble_small_blue = 2131166721;
   public static final int messenger_bubble_small_white = 2131166722;
   public static final int messenger_button_blue_bg_round = 2131166723;
   public static final int messenger_button_blue_bg_selector = 2131166724;
   public static final int messenger_button_send_round_shadow = 2131166725;
   public static final int messenger_button_white_bg_round = 2131166726;
   public static final int messenger_button_white_bg_selector = 2131166727;
   public static final int mtrl_snackbar_background = 2131166730;
   public static final int mtrl_tabs_default_indicator = 2131166731;
   public static final int navigation_empty_icon = 2131166732;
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
   public static final int scrollbar_vertical_thumb = 2131166789;
   public static final int spinner_alpha = 2131166800;
   public static final int text_indicator_normal = 2131166821;
   public static final int text_indicator_pressed = 2131166822;
   public static final int text_indicator_selector = 2131166823;
   public static final int tooltip_frame_dark = 2131166831;
   public static final int tooltip_frame_light = 2131166832;
   /**
    * From u_badge_circle (2131166837) to u_white_circle_background (2131166946) the 110 u_ ids are
    * consecutive inline constants with no gap, and unit_product_detail_color_border continues the
    * run at 2131166947.
    */
   public static final int u_badge_circle = 2131166837;
   public static final int u_bg_border_chat_input_edit_text = 2131166838;
   public static final int u_bg_border_message_setting_block_n = 2131166839;
   public static final int u_bg_border_message_setting_block_p = 2131166840;
   public static final int u_bg_border_search_token_selected = 2131166841;
   public static final int u_bg_border_sticker_preview = 2131166842;
   public static final int u_bg_btn_leave_group_n = 2131166843;
   public static final int u_bg_btn_leave_group_p = 2131166844;
   public static final int u_bg_date_msg = 2131166845;
   public static final int u_bg_dialog_save = 2131166846;
   public static final int u_bg_edittext_normal_gray_border = 2131166847;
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
   public static final int u_btn_sticker_setting = 2131166859;
   public static final int u_btn_sticker_used = 2131166860;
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
   public static final int u_doc_thumbnail_default = 2131166881;
   public static final int u_dots_n = 2131166882;
   public static final int u_dots_s = 2131166883;
   public static final int u_edit = 2131166884;
   public static final int u_general_radius_white_button = 2131166885;
   public static final int u_group_chat_photo = 2131166886;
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
   public static final int u_icon_photo_failed = 2131166899;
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
   public static final int u_image_selector_dot_index = 2131166912;
   public static final int u_image_selector_leave_group_button = 2131166913;
   public static final int u_image_selector_message_input_btn_transparent = 2131166914;
   public static final int u_image_selector_message_input_sticker_btn = 2131166915;
   public static final int u_image_selector_message_request_dialog_btn = 2131166916;
   public static final int u_image_selector_message_request_dialog_left_btn = 2131166917;
   public static final int u_image_selector_message_request_dialog_right_btn = 2131166918;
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
   public static final int u_pic_default = 2131166938;
   public static final int u_search_bar_icon = 2131166939;
   public static final int u_send_photo_progress = 2131166940;
   public static final int u_sticker_thumbnail_emoji = 2131166941;
   public static final int u_sticker_thumbnail_plus = 2131166942;
   public static final int u_symbol_01 = 2131166943;
   public static final int u_symbol_02 = 2131166944;
   public static final int u_up_icon = 2131166945;
   public static final int u_white_circle_background = 2131166946;
   public static final int unit_product_detail_color_border = 2131166947;
   /**
    * The ycs_ ids start at 2131166956 after a gap from 2131166947, then run without a break to
    * 2131166965.
    */
   public static final int ycs_bc_camera_capture_btn_background = 2131166956;
   public static final int ycs_bc_image_selector_bottombar_shop_btn = 2131166957;
   public static final int ycs_bc_image_selector_camera_capture_btn = 2131166958;
   public static final int ycs_bc_image_selector_camera_shot_btn = 2131166959;
   public static final int ycs_bottom_bar_camera_background = 2131166960;
   public static final int ycs_bottom_bar_circle_background = 2131166961;
   public static final int ycs_btn_camera_capture_n = 2131166962;
   public static final int ycs_btn_camera_capture_p = 2131166963;
   public static final int ycs_btn_shot_n = 2131166964;
   /**
    * The largest id in the class, 2131166965. It leaves 16316682 of headroom below
    * Integer.MAX_VALUE (2147483647), so adding a small offset stays positive, but any sum of two
    * ids wraps negative.
    */
   public static final int ycs_btn_shot_p = 2131166965;

   // Assigned here rather than inline so these ids are not compile-time constants.
   static {
      // This block runs once, when the JVM initializes the class, which happens on the first read
      // of any blank final here; reads of inline constants are folded into the caller and do not
      // trigger it. The JVM serializes class initialization, so another thread reading one of
      // these fields waits until the block is done and then sees the assigned values. Each
      // right-hand side is a literal, so the order of lines in the block does not change any
      // result.
      bc_arc_icon_like = 2131165304;
      bc_arc_icon_unlike = 2131165306;
      bc_avatar_mugshot = 2131165310;
      bc_btn_free_gift_radius_grey_background = 2131165339;
      bc_btn_setting = 2131165384;
      bc_btn_top_close_n = 2131165396;
      bc_btn_top_done_n = 2131165397;
      bc_btn_top_more_n = 2131165398;
      bc_btn_tryit_radius_pink_small_background = 2131165408;
      // Sign base ids for the daily horo group; each is one less than the sign's _01 id, for
      // example aquarius 2131165451 and aquarius_01 2131165452.
      bc_daily_horo_aquarius = 2131165451;
      bc_daily_horo_aries = 2131165459;
      bc_daily_horo_cancer = 2131165470;
      bc_daily_horo_capricorn = 2131165478;
      bc_daily_horo_gemini = 2131165486;
      bc_daily_horo_icon_moon = 2131165495;
      bc_daily_horo_icon_sun = 2131165496;
      bc_daily_horo_leo = 2131165497;
      bc_daily_horo_libra = 2131165505;
      bc_daily_horo_pisces = 2131165513;
      bc_daily_horo_sagittarius = 2131165522;
      bc_daily_horo_scorpio = 2131165530;
      bc_daily_horo_taurus = 2131165543;
      bc_daily_horo_virgo = 2131165552;
      bc_dot_online_status = 2131165568;
      bc_event_expired_patch = 2131165575;
      bc_event_ongoing_patch = 2131165576;
      bc_event_upcoming_patch = 2131165577;
      bc_general_radius_connect_cache_background = 2131165593;
      bc_general_radius_connect_fail_background = 2131165594;
      bc_general_radius_connect_post_background = 2131165596;
      bc_general_radius_connect_success_background = 2131165597;
      bc_general_radius_connect_wait_background = 2131165598;
      bc_general_radius_demoex_background = 2131165599;
      bc_general_radius_follow_button_style_background = 2131165600;
      bc_general_radius_lite_blue_background_no_border = 2131165604;
      bc_general_radius_lite_pink_background_no_border = 2131165605;
      bc_general_radius_lite_yellow_background_no_border = 2131165606;
      bc_general_radius_new_button_background = 2131165607;
      bc_general_radius_new_button_style1_background = 2131165608;
      bc_general_radius_production_background = 2131165613;
      bc_general_radius_white_background_no_border = 2131165615;
      bc_general_radius_white_background_no_border_with_padding = 2131165617;
      // Bare sign ids and header ids; the header block 2131165632 to 2131165643 sits between
      // gemini (2131165631) and leo (2131165644).
      bc_horo_aquarius = 2131165627;
      bc_horo_aries = 2131165628;
      bc_horo_cancer = 2131165629;
      bc_horo_capricorn = 2131165630;
      bc_horo_gemini = 2131165631;
      bc_horo_header_aquarius = 2131165632;
      bc_horo_header_aries = 2131165633;
      bc_horo_header_cancer = 2131165634;
      bc_horo_header_capricorn = 2131165635;
      bc_horo_header_gemini = 2131165636;
      bc_horo_header_leo = 2131165637;
      bc_horo_header_libra = 2131165638;
      bc_horo_header_pisces = 2131165639;
      bc_horo_header_sagittarius = 2131165640;
      bc_horo_header_scorpio = 2131165641;
      bc_horo_header_taurus = 2131165642;
      bc_horo_header_virgo = 2131165643;
      bc_horo_leo = 2131165644;
      bc_horo_libra = 2131165645;
      bc_horo_pisces = 2131165682;
      bc_horo_sagittarius = 2131165683;
      bc_horo_scorpio = 2131165684;
      bc_horo_taurus = 2131165685;
      bc_horo_virgo = 2131165687;
      bc_ico_badge_star_l = 2131165688;
      bc_ico_badge_star_m = 2131165689;
      // The seventeen-id blank run from 2131165696 to 2131165712; it is assigned in the same order
      // as the fields are declared.
      bc_ico_good = 2131165696;
      bc_ico_sns_bc = 2131165697;
      bc_ico_sns_bcm = 2131165698;
      bc_ico_sns_fb = 2131165699;
      bc_ico_sns_gplus = 2131165700;
      bc_ico_sns_instagram = 2131165701;
      bc_ico_sns_line = 2131165702;
      bc_ico_sns_mail_android = 2131165703;
      bc_ico_sns_msg_android = 2131165704;
      bc_ico_sns_redbook = 2131165705;
      bc_ico_sns_snap = 2131165706;
      bc_ico_sns_tiktok = 2131165707;
      bc_ico_sns_twitter = 2131165708;
      bc_ico_sns_u = 2131165709;
      bc_ico_sns_wechat = 2131165710;
      bc_ico_sns_wechat_moment = 2131165711;
      bc_ico_sns_weibo = 2131165712;
      // Single icon ids that take the numbers left between inline neighbours, such as 2131165718
      // between 2131165717 and 2131165719.
      bc_icon_add_n = 2131165718;
      bc_icon_b_n = 2131165720;
      bc_icon_beautyist = 2131165722;
      bc_icon_brand = 2131165723;
      bc_icon_challenge = 2131165725;
      bc_icon_contests = 2131165727;
      bc_icon_editorials = 2131165734;
      bc_icon_gifts = 2131165736;
      bc_icon_horoscope = 2131165741;
      bc_icon_howto = 2131165742;
      bc_icon_igicon = 2131165743;
      bc_icon_index = 2131165744;
      bc_icon_looks = 2131165746;
      bc_icon_reviews = 2131165759;
      bc_icon_show = 2131165769;
      bc_icon_store_tile = 2131165770;
      bc_icon_tags_add = 2131165772;
      bc_icon_tips = 2131165773;
      bc_icon_weeklystar = 2131165778;
      bc_image_selector_top_bar_btn_add = 2131165802;
      bc_image_selector_top_bar_btn_back = 2131165803;
      bc_image_selector_top_bar_btn_back_black = 2131165804;
      bc_image_selector_top_bar_btn_back_white_y = 2131165806;
      bc_image_selector_top_bar_btn_home = 2131165807;
      bc_image_selector_top_bar_btn_list = 2131165808;
      bc_image_selector_top_bar_btn_message = 2131165809;
      bc_image_selector_top_bar_btn_share = 2131165810;
      bc_indicator_dot = 2131165817;
      bc_issue_comment_time = 2131165834;
      bc_issue_comment_unlike = 2131165835;
      bc_issue_reward_repost_ico = 2131165839;
      bc_me_tab = 2131165856;
      bc_me_tab_with_sep = 2131165857;
      bc_notification_pf_divider = 2131165864;
      bc_photo_library_icon = 2131165870;
      bc_report_button_background = 2131165925;
      bc_share_in_back = 2131165939;
      bc_share_in_exit = 2131165940;
      bc_user_ico_weekly_no1 = 2131165977;
      bc_user_ico_weekly_no2 = 2131165978;
      bc_user_ico_weekly_no3 = 2131165979;
      bc_virtual_background = 2131165993;
      bc_vote_selector = 2131165994;
      // The btn_* blank finals: 2131166055, 2131166056, 2131166095, 2131166104 and 2131166105, all
      // set between inline btn_* neighbours.
      btn_1to1_consult_video_offline_xs = 2131166055;
      btn_1to1_consult_video_online_xs = 2131166056;
      btn_background_n = 2131166095;
      btn_bcshare_copylink = 2131166104;
      btn_bcshare_more = 2131166105;
      colorbtn_eyeshadow_color = 2131166309;
      colorbtn_eyeshadow_color_shine = 2131166310;
      ic_photo_loading = 2131166428;
      // The largest value assigned in this block, 2131166599; it is below the largest inline id,
      // 2131166965, so the blank finals do not widen the range the inline ids span.
      image_selector_detail_item = 2131166599;
   }
}
