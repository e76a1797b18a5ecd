/*
 * Maps drawable names to int identifiers as static final fields of one final class, listed in
 * ascending numeric order. Some fields carry their value inline and are compile-time constants
 * that other classes copy when compiled. The rest are blank finals set in the static block, which
 * other classes read from this class once it is initialized. Both groups interleave within one
 * sequence, so a change to a value must respect its neighbours in either place.
 */
package app.resources;

/**
 * No methods or instance state, only identifiers that other code resolves by field name.
 */
public final class Drawables {
	/**
	 * Its value, 2131165190, comes from the static block and sits just below the inline 2131165191
	 * on the next line, which shows how the two groups alternate through one sequence.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha;
	public static final int abc_action_bar_item_background_material = 2131165191;
	public static final int abc_btn_borderless_material;
	public static final int abc_btn_check_material;
	public static final int abc_btn_check_material_anim;
	/**
	 * These two take 2131165195 and 2131165196, right after 2131165193 and 2131165194, which the
	 * static block assigns to the check material and its animated form.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
	public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
	public static final int abc_btn_colored_material;
	public static final int abc_btn_default_mtrl_shape;
	public static final int abc_btn_radio_material;
	public static final int abc_btn_radio_material_anim;
	public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
	public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
	/**
	 * The switch pair uses 2131165203 and 2131165204; the next three fields take 2131165205 to
	 * 2131165207 from the static block.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
	public static final int abc_cab_background_internal_bg;
	public static final int abc_cab_background_top_material;
	public static final int abc_cab_background_top_mtrl_alpha;
	public static final int abc_control_background_material = 2131165208;
	public static final int abc_dialog_material_background;
	public static final int abc_edit_text_material;
	public static final int abc_ic_ab_back_material;
	/**
	 * 2131165212 and 2131165213 are inline, while 2131165211 before them and 2131165214 after them
	 * come from the static block.
	 */
	public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
	public static final int abc_ic_clear_material = 2131165213;
	public static final int abc_ic_commit_search_api_mtrl_alpha;
	public static final int abc_ic_go_search_api_material = 2131165215;
	public static final int abc_ic_menu_copy_mtrl_am_alpha;
	public static final int abc_ic_menu_cut_mtrl_alpha;
	public static final int abc_ic_menu_overflow_material = 2131165218;
	public static final int abc_ic_menu_paste_mtrl_am_alpha;
	public static final int abc_ic_menu_selectall_mtrl_alpha;
	public static final int abc_ic_menu_share_mtrl_alpha;
	public static final int abc_ic_search_api_material = 2131165222;
	public static final int abc_ic_voice_search_api_material = 2131165223;
	/**
	 * The holo and list fields run from 2131165224 to 2131165237 by one each. The single blank
	 * final among them, abc_list_divider_mtrl_alpha, receives 2131165227 in the static block.
	 */
	public static final int abc_item_background_holo_dark = 2131165224;
	public static final int abc_item_background_holo_light = 2131165225;
	public static final int abc_list_divider_material = 2131165226;
	public static final int abc_list_divider_mtrl_alpha;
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
	public static final int abc_menu_hardkey_panel_mtrl_mult;
	public static final int abc_popup_background_mtrl_mult;
	public static final int abc_ratingbar_indicator_material;
	public static final int abc_ratingbar_material;
	public static final int abc_ratingbar_small_material;
	/**
	 * Five scrubber fields hold 2131165243 to 2131165247 inline, between the rating bar values
	 * ending at 2131165242 and the seekbar values from 2131165248, both set in the static block.
	 */
	public static final int abc_scrubber_control_off_mtrl_alpha = 2131165243;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165244;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165245;
	public static final int abc_scrubber_primary_mtrl_alpha = 2131165246;
	public static final int abc_scrubber_track_mtrl_alpha = 2131165247;
	public static final int abc_seekbar_thumb_material;
	public static final int abc_seekbar_tick_mark_material;
	public static final int abc_seekbar_track_material;
	public static final int abc_spinner_mtrl_am_alpha;
	public static final int abc_spinner_textfield_background_material;
	public static final int abc_star_black_48dp;
	public static final int abc_star_half_black_48dp;
	public static final int abc_switch_thumb_material;
	public static final int abc_switch_track_mtrl_alpha;
	public static final int abc_tab_indicator_material;
	/**
	 * Its value, 2131165258, lies between 2131165257 for abc_tab_indicator_material and 2131165259
	 * for abc_text_cursor_material, both assigned in the static block.
	 */
	public static final int abc_tab_indicator_mtrl_alpha = 2131165258;
	public static final int abc_text_cursor_material;
	public static final int abc_text_select_handle_left_mtrl;
	public static final int abc_text_select_handle_middle_mtrl;
	public static final int abc_text_select_handle_right_mtrl;
	public static final int abc_textfield_activated_mtrl_alpha;
	public static final int abc_textfield_default_mtrl_alpha;
	public static final int abc_textfield_search_activated_mtrl_alpha;
	public static final int abc_textfield_search_default_mtrl_alpha;
	public static final int abc_textfield_search_material;
	/**
	 * 2131165268 follows 2131165267, the last value set in the static block, and closes the abc
	 * run.
	 */
	public static final int abc_vector_test = 2131165268;
	/**
	 * The checkbox fields begin a separate run from 2131166162 to 2131166165; the gap from the
	 * previous field is not filled by any field in this class.
	 */
	public static final int btn_checkbox_checked_mtrl = 2131166162;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131166163;
	public static final int btn_checkbox_unchecked_mtrl = 2131166164;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131166165;
	/**
	 * The radio-button run holds 2131166231 to 2131166234 in the same off, off-to-on, on,
	 * on-to-off order as the checkbox run.
	 */
	public static final int btn_radio_off_mtrl = 2131166231;
	public static final int btn_radio_off_to_on_mtrl_animation = 2131166232;
	public static final int btn_radio_on_mtrl = 2131166233;
	public static final int btn_radio_on_to_off_mtrl_animation = 2131166234;
	/**
	 * Twelve notification fields run from 2131166742 to 2131166753, one step each, and none of
	 * them is assigned in the static block.
	 */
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
	/**
	 * The light tooltip frame takes 2131166832, one above the dark frame, and is the largest value
	 * in this class.
	 */
	public static final int tooltip_frame_dark = 2131166831;
	public static final int tooltip_frame_light = 2131166832;


	static {
		// Each blank final above gets its single value here; a field left out or assigned twice
		// stops the class from compiling. Each value lies between the inline values of the fields
		// declared beside it, for example 2131165190 here against 2131165191 inline.
		abc_ab_share_pack_mtrl_alpha = 2131165190;
		abc_btn_borderless_material = 2131165192;
		abc_btn_check_material = 2131165193;
		abc_btn_check_material_anim = 2131165194;
		abc_btn_colored_material = 2131165197;
		abc_btn_default_mtrl_shape = 2131165198;
		abc_btn_radio_material = 2131165199;
		abc_btn_radio_material_anim = 2131165200;
		abc_cab_background_internal_bg = 2131165205;
		abc_cab_background_top_material = 2131165206;
		abc_cab_background_top_mtrl_alpha = 2131165207;
		abc_dialog_material_background = 2131165209;
		abc_edit_text_material = 2131165210;
		abc_ic_ab_back_material = 2131165211;
		abc_ic_commit_search_api_mtrl_alpha = 2131165214;
		abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
		abc_ic_menu_cut_mtrl_alpha = 2131165217;
		abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
		abc_ic_menu_selectall_mtrl_alpha = 2131165220;
		abc_ic_menu_share_mtrl_alpha = 2131165221;
		abc_list_divider_mtrl_alpha = 2131165227;
		abc_menu_hardkey_panel_mtrl_mult = 2131165238;
		abc_popup_background_mtrl_mult = 2131165239;
		abc_ratingbar_indicator_material = 2131165240;
		abc_ratingbar_material = 2131165241;
		abc_ratingbar_small_material = 2131165242;
		abc_seekbar_thumb_material = 2131165248;
		abc_seekbar_tick_mark_material = 2131165249;
		abc_seekbar_track_material = 2131165250;
		abc_spinner_mtrl_am_alpha = 2131165251;
		abc_spinner_textfield_background_material = 2131165252;
		abc_star_black_48dp = 2131165253;
		abc_star_half_black_48dp = 2131165254;
		abc_switch_thumb_material = 2131165255;
		abc_switch_track_mtrl_alpha = 2131165256;
		abc_tab_indicator_material = 2131165257;
		abc_text_cursor_material = 2131165259;
		abc_text_select_handle_left_mtrl = 2131165260;
		abc_text_select_handle_middle_mtrl = 2131165261;
		abc_text_select_handle_right_mtrl = 2131165262;
		abc_textfield_activated_mtrl_alpha = 2131165263;
		abc_textfield_default_mtrl_alpha = 2131165264;
		abc_textfield_search_activated_mtrl_alpha = 2131165265;
		abc_textfield_search_default_mtrl_alpha = 2131165266;
		abc_textfield_search_material = 2131165267;
	}
}
