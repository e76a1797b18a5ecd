/*
 * Maps dimension names to fixed int identifiers, as static final fields of one final class with no
 * methods. Most fields get their value in their declaration, which makes them compile-time
 * constants: the compiler copies them into any class that uses them, so changing one means
 * recompiling those classes. Fifteen fields are declared blank and assigned in the static block.
 * Those are read from this class at run time after it is initialized, and they cannot be used
 * where a constant expression is required. The two groups fill each other's gaps in the numeric
 * runs.
 */
package app.resources;

/**
 * Holds only int fields and no logic, so any meaning given to these values comes from the code
 * that looks them up by name.
 */
public final class Dimens {
	
	/**
	 * The tooltip names here take 2131101222, 2131101223, 2131101224 and 2131101227. The static
	 * block fills 2131101225, 2131101226, 2131101228 and 2131101229, so an edit to this group must
	 * keep both places in step.
	 */
	public static final int tooltip_vertical_padding = 2131101227;

	public static final int tooltip_margin = 2131101224;

	public static final int tooltip_horizontal_padding = 2131101223;

	public static final int tooltip_corner_radius = 2131101222;

	/**
	 * These fifteen notification fields count down by one from 2131100535 to 2131100521, with no
	 * field of the group assigned elsewhere.
	 */
	public static final int notification_top_pad_large_text = 2131100535;

	public static final int notification_top_pad = 2131100534;

	public static final int notification_subtext_size = 2131100533;

	public static final int notification_small_icon_size_as_large = 2131100532;

	public static final int notification_small_icon_background_padding = 2131100531;

	public static final int notification_right_side_padding_top = 2131100530;

	public static final int notification_right_icon_size = 2131100529;

	public static final int notification_media_narrow_margin = 2131100528;

	public static final int notification_main_column_padding_top = 2131100527;

	public static final int notification_large_icon_width = 2131100526;

	public static final int notification_large_icon_height = 2131100525;

	public static final int notification_content_margin_start = 2131100524;

	public static final int notification_big_circle_margin = 2131100523;

	public static final int notification_action_text_size = 2131100522;

	public static final int notification_action_icon_size = 2131100521;

	/**
	 * Seven alpha fields run down from 2131100467 to 2131100461 in one step each.
	 */
	public static final int hint_pressed_alpha_material_light = 2131100467;

	public static final int hint_pressed_alpha_material_dark = 2131100466;

	public static final int hint_alpha_material_light = 2131100465;

	public static final int hint_alpha_material_dark = 2131100464;

	public static final int highlight_alpha_material_light = 2131100463;

	public static final int highlight_alpha_material_dark = 2131100462;

	public static final int highlight_alpha_material_colored = 2131100461;

	/**
	 * These two disabled-alpha values, 2131099822 and 2131099821, stand apart from the
	 * abc_disabled_alpha pair further down, which uses 2131099691 and 2131099690; the two pairs do
	 * not share a value.
	 */
	public static final int disabled_alpha_material_light = 2131099822;

	public static final int disabled_alpha_material_dark = 2131099821;

	/**
	 * The compat group counts down by one from 2131099776 to 2131099770 across seven fields.
	 */
	public static final int compat_notification_large_icon_max_width = 2131099776;

	public static final int compat_notification_large_icon_max_height = 2131099775;

	public static final int compat_control_corner_material = 2131099774;

	public static final int compat_button_padding_vertical_material = 2131099773;

	public static final int compat_button_padding_horizontal_material = 2131099772;

	public static final int compat_button_inset_vertical_material = 2131099771;

	public static final int compat_button_inset_horizontal_material = 2131099770;

	/**
	 * Eighteen text-size fields run from 2131099731 down to 2131099714 without a gap.
	 */
	public static final int abc_text_size_title_material_toolbar = 2131099731;

	public static final int abc_text_size_title_material = 2131099730;

	public static final int abc_text_size_subtitle_material_toolbar = 2131099729;

	public static final int abc_text_size_subhead_material = 2131099728;

	public static final int abc_text_size_small_material = 2131099727;

	public static final int abc_text_size_menu_material = 2131099726;

	public static final int abc_text_size_menu_header_material = 2131099725;

	public static final int abc_text_size_medium_material = 2131099724;

	public static final int abc_text_size_large_material = 2131099723;

	public static final int abc_text_size_headline_material = 2131099722;

	public static final int abc_text_size_display_4_material = 2131099721;

	public static final int abc_text_size_display_3_material = 2131099720;

	public static final int abc_text_size_display_2_material = 2131099719;

	public static final int abc_text_size_display_1_material = 2131099718;

	public static final int abc_text_size_caption_material = 2131099717;

	public static final int abc_text_size_button_material = 2131099716;

	public static final int abc_text_size_body_2_material = 2131099715;

	public static final int abc_text_size_body_1_material = 2131099714;

	/**
	 * The step from 2131099713 here to 2131099709 on the next field skips 2131099712 to
	 * 2131099710, which the static block gives to the three star fields.
	 */
	public static final int abc_switch_padding = 2131099713;

	public static final int abc_select_dialog_padding_start_material = 2131099709;

	/**
	 * After 2131099707 the next value declared here is 2131099704; 2131099706 and 2131099705
	 * belong to the two search-view fields set in the static block.
	 */
	public static final int abc_seekbar_track_progress_height_material = 2131099708;

	public static final int abc_seekbar_track_background_height_material = 2131099707;

	public static final int abc_progress_bar_height_material = 2131099704;

	public static final int abc_panel_menu_list_width = 2131099703;

	public static final int abc_list_item_padding_horizontal_material = 2131099702;

	public static final int abc_list_item_height_small_material = 2131099701;

	public static final int abc_list_item_height_material = 2131099700;

	public static final int abc_list_item_height_large_material = 2131099699;

	public static final int abc_floating_window_z = 2131099698;

	public static final int abc_edit_text_inset_top_material = 2131099697;

	public static final int abc_edit_text_inset_horizontal_material = 2131099696;

	public static final int abc_edit_text_inset_bottom_material = 2131099695;

	/**
	 * The drop-down item text padding on the right is 2131099694; 2131099693 and 2131099692 go to
	 * the left padding and icon width in the static block, so the run reaches 2131099691 below
	 * without a repeat.
	 */
	public static final int abc_dropdownitem_text_padding_right = 2131099694;

	public static final int abc_disabled_alpha_material_light = 2131099691;

	public static final int abc_disabled_alpha_material_dark = 2131099690;

	public static final int abc_dialog_title_divider_material = 2131099689;

	public static final int abc_dialog_padding_top_material = 2131099688;

	public static final int abc_dialog_padding_material = 2131099687;

	public static final int abc_dialog_min_width_minor = 2131099686;

	public static final int abc_dialog_min_width_major = 2131099685;

	public static final int abc_dialog_list_padding_top_no_title = 2131099684;

	public static final int abc_dialog_list_padding_bottom_no_buttons = 2131099683;

	public static final int abc_dialog_fixed_width_minor = 2131099682;

	public static final int abc_dialog_fixed_width_major = 2131099681;

	public static final int abc_dialog_fixed_height_minor = 2131099680;

	public static final int abc_dialog_fixed_height_major = 2131099679;

	public static final int abc_dialog_corner_radius_material = 2131099678;

	public static final int abc_control_padding_material = 2131099677;

	public static final int abc_control_inset_material = 2131099676;

	/**
	 * Between 2131099675 here and 2131099672 on the next field, the static block uses 2131099674
	 * and 2131099673 for the preference dialog width and the cascading menu width.
	 */
	public static final int abc_control_corner_material = 2131099675;

	public static final int abc_button_padding_vertical_material = 2131099672;

	public static final int abc_button_padding_horizontal_material = 2131099671;

	public static final int abc_button_inset_vertical_material = 2131099670;

	public static final int abc_button_inset_horizontal_material = 2131099669;

	public static final int abc_alert_dialog_button_dimen = 2131099668;

	public static final int abc_alert_dialog_button_bar_height = 2131099667;

	public static final int abc_action_button_min_width_overflow_material = 2131099666;

	public static final int abc_action_button_min_width_material = 2131099665;

	public static final int abc_action_button_min_height_material = 2131099664;

	public static final int abc_action_bar_subtitle_top_margin_material = 2131099663;

	/**
	 * The jump from 2131099662 to 2131099659 leaves 2131099661 and 2131099660 for the two stacked
	 * action bar fields assigned in the static block.
	 */
	public static final int abc_action_bar_subtitle_bottom_margin_material = 2131099662;

	public static final int abc_action_bar_overflow_padding_start_material = 2131099659;

	public static final int abc_action_bar_overflow_padding_end_material = 2131099658;

	public static final int abc_action_bar_icon_vertical_padding_material = 2131099657;

	public static final int abc_action_bar_elevation_material = 2131099656;

	public static final int abc_action_bar_default_padding_start_material = 2131099655;

	public static final int abc_action_bar_default_padding_end_material = 2131099654;

	public static final int abc_action_bar_default_height_material = 2131099653;

	public static final int abc_action_bar_content_inset_with_nav = 2131099652;

	/**
	 * This is the last inline value of the run that starts at 2131099731; nothing below it in this
	 * class is smaller.
	 */
	public static final int abc_action_bar_content_inset_material = 2131099651;

	/**
	 * Blank finals are not constant variables. They cannot appear as switch case labels or
	 * annotation values. The compiler rejects the class unless the static block assigns each one
	 * exactly once.
	 */
	public static final int abc_star_small;
	public static final int abc_star_medium;
	public static final int abc_star_big;
	public static final int abc_action_bar_stacked_max_height;
	public static final int abc_action_bar_stacked_tab_max_width;
	public static final int abc_cascading_menus_min_smallest_width;
	public static final int abc_config_prefDialogWidth;
	public static final int abc_dropdownitem_icon_width;
	public static final int abc_dropdownitem_text_padding_left;
	public static final int abc_search_view_preferred_width;
	public static final int abc_search_view_preferred_height;
	public static final int tooltip_precise_anchor_extra_offset;
	public static final int tooltip_precise_anchor_threshold;
	public static final int tooltip_y_offset_non_touch;
	public static final int tooltip_y_offset_touch;
	
	static {
		// No assignment here reads another field, so the order of these lines has no effect on the
		// values. Any outside read first triggers class initialization, so callers see these
		// numbers and not the default zero.
		abc_star_small = 2131099712;
		abc_star_medium = 2131099711;
		abc_star_big = 2131099710;
		abc_action_bar_stacked_max_height = 2131099660;
		abc_action_bar_stacked_tab_max_width = 2131099661;
		abc_cascading_menus_min_smallest_width = 2131099673;
		abc_config_prefDialogWidth = 2131099674;
		abc_dropdownitem_icon_width = 2131099692;
		abc_dropdownitem_text_padding_left = 2131099693;
		abc_search_view_preferred_width = 2131099706;
		abc_search_view_preferred_height = 2131099705;
		// These four complete the tooltip run that started with the inline fields: 2131101225 and
		// 2131101226 lie between margin and vertical padding, and 2131101228 and 2131101229 follow
		// it.
		tooltip_precise_anchor_extra_offset = 2131101225;
		tooltip_precise_anchor_threshold = 2131101226;
		tooltip_y_offset_non_touch = 2131101228;
		tooltip_y_offset_touch = 2131101229;
	}
}
