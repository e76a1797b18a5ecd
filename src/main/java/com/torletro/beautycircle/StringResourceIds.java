/*
 * Republishes Android string resource ids as public static final int fields, each copied from the
 * R.string field of exactly the same name, so callers can name a string resource through this
 * class. Every value is an id, not text: the text comes later from a Context or Resources
 * getString call, which picks the translation for the current configuration and throws
 * Resources.NotFoundException for an id it cannot resolve. Each field is assigned once when the
 * class is initialized and can never be reassigned, so the class has no mutable shared state and
 * needs no call order. It declares no methods, and being final it cannot be subclassed.
 */
package com.torletro.beautycircle;

/**
 * String resource ids used by the beauty circle module.
 */
public final class StringResourceIds {
    /**
     * Uppercase names open the list because it follows character order, in which capital letters
     * sort ahead of the underscore and of every lowercase letter. As on every line below, the
     * right-hand side names an R.string field spelled exactly like the field being declared, so
     * renaming or deleting that resource without editing this line stops the class from compiling.
     */
    public final static int BACK_TARGET_FINISH = R.string.BACK_TARGET_FINISH;
    public final static int BACK_TARGET_INTENT = R.string.BACK_TARGET_INTENT;
    /**
     * The three BCLIB_BC_DOMAIN_ ids and the referer id after them are four separate resources
     * with four separate ids; changing the text behind one leaves the others untouched.
     */
    public final static int BCLIB_BC_DOMAIN_CHINA = R.string.BCLIB_BC_DOMAIN_CHINA;
    public final static int BCLIB_BC_DOMAIN_DEMO1 = R.string.BCLIB_BC_DOMAIN_DEMO1;
    public final static int BCLIB_BC_DOMAIN_DEMO2 = R.string.BCLIB_BC_DOMAIN_DEMO2;
    /**
     * The right-hand side is only a resource id, so the text behind this name is not visible from
     * this class and can change without any edit here.
     */
    public final static int BCLIB_BC_DOMAIN_REFERER = R.string.BCLIB_BC_DOMAIN_REFERER;
    public final static int BCLIB_TWITTER_CALLBACK_URL = R.string.BCLIB_TWITTER_CALLBACK_URL;
    /**
     * BC_SR_NUMBER and SR_NUMBER are two distinct resources even though one name contains the
     * other; resolving either id never returns the other's text.
     */
    public final static int BC_SR_NUMBER = R.string.BC_SR_NUMBER;
    /**
     * Like every field here, this holds the id the build assigned to the resource, not the
     * resource's text, so comparing it with a string or parsing it as a number gives nothing
     * meaningful.
     */
    public final static int CONFIG_REVISION = R.string.CONFIG_REVISION;
    /**
     * The three FN_ entries sit together only because of their shared prefix; each points at its
     * own resource.
     */
    public final static int FN_ENABLE_IN_APP_PURCHASE = R.string.FN_ENABLE_IN_APP_PURCHASE;
    public final static int FN_ENABLE_SAVE_AND_SHARE_SET = R.string.FN_ENABLE_SAVE_AND_SHARE_SET;
    public final static int FN_STORE_NAME = R.string.FN_STORE_NAME;
    public final static int SR_NUMBER = R.string.SR_NUMBER;
    /**
     * The 27 entries from here through abc_toolbar_collapse_description share the abc_ prefix and
     * keep their resource names unchanged, so a lookup through this class and one through R.string
     * give the same id.
     */
    public final static int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
    public final static int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
    public final static int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
    public final static int abc_action_mode_done = R.string.abc_action_mode_done;
    public final static int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
    public final static int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
    public final static int abc_capital_off = R.string.abc_capital_off;
    public final static int abc_capital_on = R.string.abc_capital_on;
    /**
     * Nine shortcut label ids run from alt through sym in name order; abc_prepend_shortcut_label
     * sits a little further down because "prepend" sorts after "menu", not because it belongs to a
     * different set.
     */
    public final static int abc_menu_alt_shortcut_label = R.string.abc_menu_alt_shortcut_label;
    public final static int abc_menu_ctrl_shortcut_label = R.string.abc_menu_ctrl_shortcut_label;
    public final static int abc_menu_delete_shortcut_label = R.string.abc_menu_delete_shortcut_label;
    public final static int abc_menu_enter_shortcut_label = R.string.abc_menu_enter_shortcut_label;
    public final static int abc_menu_function_shortcut_label = R.string.abc_menu_function_shortcut_label;
    public final static int abc_menu_meta_shortcut_label = R.string.abc_menu_meta_shortcut_label;
    public final static int abc_menu_shift_shortcut_label = R.string.abc_menu_shift_shortcut_label;
    public final static int abc_menu_space_shortcut_label = R.string.abc_menu_space_shortcut_label;
    public final static int abc_menu_sym_shortcut_label = R.string.abc_menu_sym_shortcut_label;
    public final static int abc_prepend_shortcut_label = R.string.abc_prepend_shortcut_label;
    /**
     * The search hint and the five searchview description ids after it are distinct resources, so
     * a label shown for one action never changes when another's text is edited.
     */
    public final static int abc_search_hint = R.string.abc_search_hint;
    public final static int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
    public final static int abc_searchview_description_query = R.string.abc_searchview_description_query;
    public final static int abc_searchview_description_search = R.string.abc_searchview_description_search;
    public final static int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
    public final static int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
    /**
     * The two share-with ids differ only by the _application suffix; callers must choose the field
     * themselves, since nothing here selects one from the other.
     */
    public final static int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
    public final static int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
    public final static int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
    /**
     * The 15 account_block_ entries run through account_block_violation; nine of them carry a
     * content_ infix, and their order is alphabetical, not the order in which any screen might
     * show them.
     */
    public final static int account_block_7_days_violation = R.string.account_block_7_days_violation;
    public final static int account_block_content_harmful = R.string.account_block_content_harmful;
    public final static int account_block_content_learn_more = R.string.account_block_content_learn_more;
    public final static int account_block_content_mistake = R.string.account_block_content_mistake;
    public final static int account_block_content_nudity = R.string.account_block_content_nudity;
    public final static int account_block_content_privacy = R.string.account_block_content_privacy;
    public final static int account_block_content_title = R.string.account_block_content_title;
    /**
     * The _no_may variant is a separate resource from account_block_content_title, so updating the
     * wording of one title does not update the other.
     */
    public final static int account_block_content_title_no_may = R.string.account_block_content_title_no_may;
    public final static int account_block_content_unlawful = R.string.account_block_content_unlawful;
    public final static int account_block_content_vulgar = R.string.account_block_content_vulgar;
    public final static int account_block_let_us_know = R.string.account_block_let_us_know;
    /**
     * The three status ids are told apart only by the digit in their names; nothing in this class
     * converts an int such as 2 into account_block_status2, so code that chooses a status by
     * number must map the number to one of these fields itself.
     */
    public final static int account_block_status1 = R.string.account_block_status1;
    public final static int account_block_status2 = R.string.account_block_status2;
    public final static int account_block_status3 = R.string.account_block_status3;
    public final static int account_block_violation = R.string.account_block_violation;
    /**
     * The deep link, app name and behavior ids that follow are isolated entries placed by alphabet
     * rather than by purpose.
     */
    public final static int app_faq_deeplink = R.string.app_faq_deeplink;
    public final static int app_name = R.string.app_name;
    /**
     * Behavior-named ids are scattered through the list by sort position, here and at
     * bottom_sheet_behavior, the two fab_transformation_ entries and
     * hide_bottom_view_on_scroll_behavior, so changes meant to cover all of them must be made at
     * each place.
     */
    public final static int appbar_scrolling_view_behavior = R.string.appbar_scrolling_view_behavior;
    /**
     * From here through bc_youtube_video_id_invalid every name starts with bc_, the longest run in
     * the class; inside it, names that share a second word sit next to each other, which is how
     * the groups commented below are bounded.
     */
    public final static int bc_about_me_contain_invalid_character = R.string.bc_about_me_contain_invalid_character;
    public final static int bc_about_title = R.string.bc_about_title;
    /**
     * The label and type ids of the account manager pair are separate resources; each must be
     * resolved to text on its own before use.
     */
    public final static int bc_account_manager_label = R.string.bc_account_manager_label;
    public final static int bc_account_manager_type = R.string.bc_account_manager_type;
    /**
     * The six actioncode ids run from force_logout_account to update and share one prefix; ok,
     * skip and update are separate resources from the general dialog button ids further down, so
     * editing one set of labels leaves the other as it is.
     */
    public final static int bc_actioncode_force_logout_account = R.string.bc_actioncode_force_logout_account;
    public final static int bc_actioncode_force_update_app = R.string.bc_actioncode_force_update_app;
    public final static int bc_actioncode_ok = R.string.bc_actioncode_ok;
    public final static int bc_actioncode_skip = R.string.bc_actioncode_skip;
    public final static int bc_actioncode_suggest_update_app = R.string.bc_actioncode_suggest_update_app;
    public final static int bc_actioncode_update = R.string.bc_actioncode_update;
    /**
     * The add_ entries are placed by the word after add_, which is why link, post and tags ids
     * come before add_to_cart.
     */
    public final static int bc_add_link_hint = R.string.bc_add_link_hint;
    public final static int bc_add_post_link = R.string.bc_add_post_link;
    public final static int bc_add_post_new_message = R.string.bc_add_post_new_message;
    public final static int bc_add_post_photo = R.string.bc_add_post_photo;
    public final static int bc_add_tags = R.string.bc_add_tags;
    public final static int bc_add_to_cart = R.string.bc_add_to_cart;
    public final static int bc_ads_sponsored = R.string.bc_ads_sponsored;
    /**
     * bc_appscheme is one of several scheme-named ids, together with bc_scheme, bc_scheme2,
     * bc_scheme_ybc and ycs_bc_appscheme; each is resolved on its own and none derives from
     * another.
     */
    public final static int bc_appscheme = R.string.bc_appscheme;
    /**
     * The six arc_ ids include opposite pairs such as like and unlike; both halves of each pair
     * have to exist as resources for the class to compile.
     */
    public final static int bc_arc_circle_it = R.string.bc_arc_circle_it;
    public final static int bc_arc_circled = R.string.bc_arc_circled;
    public final static int bc_arc_edit = R.string.bc_arc_edit;
    public final static int bc_arc_like = R.string.bc_arc_like;
    public final static int bc_arc_share = R.string.bc_arc_share;
    public final static int bc_arc_unlike = R.string.bc_arc_unlike;
    /**
     * The five auto_follow ids split into three under auto_follow_ and two under auto_followed_,
     * the extra "ed" making the second pair sort after the first.
     */
    public final static int bc_auto_follow_desc = R.string.bc_auto_follow_desc;
    public final static int bc_auto_follow_title = R.string.bc_auto_follow_title;
    public final static int bc_auto_follow_turn_on = R.string.bc_auto_follow_turn_on;
    public final static int bc_auto_followed_got_it = R.string.bc_auto_followed_got_it;
    public final static int bc_auto_followed_hint = R.string.bc_auto_followed_hint;
    /**
     * Two instruction paragraphs come first, then three option ids; their order follows the
     * alphabet (mobile_and_wifi, never_auto_play, wifi_only), not the order of any option list.
     */
    public final static int bc_auto_play_instructions_first_paragraph = R.string.bc_auto_play_instructions_first_paragraph;
    public final static int bc_auto_play_instructions_second_paragraph = R.string.bc_auto_play_instructions_second_paragraph;
    public final static int bc_auto_play_mobile_and_wifi = R.string.bc_auto_play_mobile_and_wifi;
    public final static int bc_auto_play_never_auto_play = R.string.bc_auto_play_never_auto_play;
    public final static int bc_auto_play_wifi_only = R.string.bc_auto_play_wifi_only;
    /**
     * Single entries between groups belong to no shared pattern; each stands on its own resource.
     */
    public final static int bc_back_message = R.string.bc_back_message;
    public final static int bc_beauty_advisors = R.string.bc_beauty_advisors;
    /**
     * The beauty index ids include a _logo variant alongside the _description; all three are plain
     * string ids, since only R.string is read here.
     */
    public final static int bc_beauty_index = R.string.bc_beauty_index;
    public final static int bc_beauty_index_description = R.string.bc_beauty_index_description;
    public final static int bc_beauty_index_logo = R.string.bc_beauty_index_logo;
    /**
     * Three basic ids open the beauty profile block, which runs through
     * bc_beauty_profile_skintone_title; each attribute below has its option ids and, in most
     * cases, a _title id.
     */
    public final static int bc_beauty_profile_basic_description = R.string.bc_beauty_profile_basic_description;
    public final static int bc_beauty_profile_basic_full_fill_description = R.string.bc_beauty_profile_basic_full_fill_description;
    public final static int bc_beauty_profile_basic_title = R.string.bc_beauty_profile_basic_title;
    /**
     * The birthday id and its _hint are distinct resources, the same name-plus-_hint pairing used
     * by the userinfo fields further down.
     */
    public final static int bc_beauty_profile_birthday = R.string.bc_beauty_profile_birthday;
    public final static int bc_beauty_profile_birthday_hint = R.string.bc_beauty_profile_birthday_hint;
    /**
     * The six eye color options come before their _title because "title" sorts after every option
     * name here; a new option id lands by alphabet, not at the end.
     */
    public final static int bc_beauty_profile_eyecolor_black = R.string.bc_beauty_profile_eyecolor_black;
    public final static int bc_beauty_profile_eyecolor_blue = R.string.bc_beauty_profile_eyecolor_blue;
    public final static int bc_beauty_profile_eyecolor_darkbrown = R.string.bc_beauty_profile_eyecolor_darkbrown;
    public final static int bc_beauty_profile_eyecolor_gray = R.string.bc_beauty_profile_eyecolor_gray;
    public final static int bc_beauty_profile_eyecolor_green = R.string.bc_beauty_profile_eyecolor_green;
    public final static int bc_beauty_profile_eyecolor_hazel = R.string.bc_beauty_profile_eyecolor_hazel;
    public final static int bc_beauty_profile_eyecolor_title = R.string.bc_beauty_profile_eyecolor_title;
    /**
     * Six hair color options and a _title follow the same layout as eye color; adding a seventh
     * color needs its own field here besides the resource.
     */
    public final static int bc_beauty_profile_haircolor_black = R.string.bc_beauty_profile_haircolor_black;
    public final static int bc_beauty_profile_haircolor_blonde = R.string.bc_beauty_profile_haircolor_blonde;
    public final static int bc_beauty_profile_haircolor_brown = R.string.bc_beauty_profile_haircolor_brown;
    public final static int bc_beauty_profile_haircolor_darkbrown = R.string.bc_beauty_profile_haircolor_darkbrown;
    public final static int bc_beauty_profile_haircolor_gray = R.string.bc_beauty_profile_haircolor_gray;
    public final static int bc_beauty_profile_haircolor_red = R.string.bc_beauty_profile_haircolor_red;
    public final static int bc_beauty_profile_haircolor_title = R.string.bc_beauty_profile_haircolor_title;
    /**
     * Four hair texture options and a _title; the title sits between medium and trick because t-i
     * sorts before t-r.
     */
    public final static int bc_beauty_profile_hairtexture_coarse = R.string.bc_beauty_profile_hairtexture_coarse;
    public final static int bc_beauty_profile_hairtexture_fine = R.string.bc_beauty_profile_hairtexture_fine;
    public final static int bc_beauty_profile_hairtexture_medium = R.string.bc_beauty_profile_hairtexture_medium;
    public final static int bc_beauty_profile_hairtexture_title = R.string.bc_beauty_profile_hairtexture_title;
    public final static int bc_beauty_profile_hairtexture_trick = R.string.bc_beauty_profile_hairtexture_trick;
    /**
     * Four hair type options with the _title placed between sraight and wavy, a worked case of
     * alphabetical order: "title" sorts after "sraight" but before "wavy". The option names are
     * referenced exactly as spelled.
     */
    public final static int bc_beauty_profile_hairtype_coils = R.string.bc_beauty_profile_hairtype_coils;
    public final static int bc_beauty_profile_hairtype_curly = R.string.bc_beauty_profile_hairtype_curly;
    public final static int bc_beauty_profile_hairtype_sraight = R.string.bc_beauty_profile_hairtype_sraight;
    public final static int bc_beauty_profile_hairtype_title = R.string.bc_beauty_profile_hairtype_title;
    public final static int bc_beauty_profile_hairtype_wavy = R.string.bc_beauty_profile_hairtype_wavy;
    public final static int bc_beauty_profile_hint = R.string.bc_beauty_profile_hint;
    /**
     * Three lash length options and a _title; as in the groups above, no field ties an option to
     * its title apart from the shared name prefix.
     */
    public final static int bc_beauty_profile_lashlength_long = R.string.bc_beauty_profile_lashlength_long;
    public final static int bc_beauty_profile_lashlength_medium = R.string.bc_beauty_profile_lashlength_medium;
    public final static int bc_beauty_profile_lashlength_short = R.string.bc_beauty_profile_lashlength_short;
    public final static int bc_beauty_profile_lashlength_title = R.string.bc_beauty_profile_lashlength_title;
    /**
     * The must_fill id stands between the lash and sex groups only by sort order.
     */
    public final static int bc_beauty_profile_must_fill = R.string.bc_beauty_profile_must_fill;
    /**
     * The three sex options have no _title field in this class, unlike the other attribute groups.
     */
    public final static int bc_beauty_profile_sex_female = R.string.bc_beauty_profile_sex_female;
    public final static int bc_beauty_profile_sex_male = R.string.bc_beauty_profile_sex_male;
    public final static int bc_beauty_profile_sex_unspecified = R.string.bc_beauty_profile_sex_unspecified;
    /**
     * Four skin options and a _title, combo through oily, listed alphabetically.
     */
    public final static int bc_beauty_profile_skin_combo = R.string.bc_beauty_profile_skin_combo;
    public final static int bc_beauty_profile_skin_dry = R.string.bc_beauty_profile_skin_dry;
    public final static int bc_beauty_profile_skin_normal = R.string.bc_beauty_profile_skin_normal;
    public final static int bc_beauty_profile_skin_oily = R.string.bc_beauty_profile_skin_oily;
    public final static int bc_beauty_profile_skin_title = R.string.bc_beauty_profile_skin_title;
    /**
     * Skin sensitivity has only two options, no and yes, with the _title sorting between them.
     */
    public final static int bc_beauty_profile_skinsensitivity_no = R.string.bc_beauty_profile_skinsensitivity_no;
    public final static int bc_beauty_profile_skinsensitivity_title = R.string.bc_beauty_profile_skinsensitivity_title;
    public final static int bc_beauty_profile_skinsensitivity_yes = R.string.bc_beauty_profile_skinsensitivity_yes;
    /**
     * Five skin tone options and a _title; med sorts after light and before title.
     */
    public final static int bc_beauty_profile_skintone_dark = R.string.bc_beauty_profile_skintone_dark;
    public final static int bc_beauty_profile_skintone_deep = R.string.bc_beauty_profile_skintone_deep;
    public final static int bc_beauty_profile_skintone_fair = R.string.bc_beauty_profile_skintone_fair;
    public final static int bc_beauty_profile_skintone_light = R.string.bc_beauty_profile_skintone_light;
    public final static int bc_beauty_profile_skintone_med = R.string.bc_beauty_profile_skintone_med;
    public final static int bc_beauty_profile_skintone_title = R.string.bc_beauty_profile_skintone_title;
    /**
     * The warning message id is the last in the beauty block; the names after it no longer carry
     * the beauty_ prefix.
     */
    public final static int bc_beauty_warning_message = R.string.bc_beauty_warning_message;
    /**
     * This blocked-you id is separate from bc_post_comment_blocked_you_toast and
     * bc_post_comment_you_blocked_toast further down; the three ids are independent, and the last
     * two differ only in word order.
     */
    public final static int bc_blocked_you_dialog = R.string.bc_blocked_you_dialog;
    public final static int bc_brands_title = R.string.bc_brands_title;
    /**
     * The two button ids here have u_button_ twins with the same endings further down; the four
     * are distinct resources, so editing the bc_ text does not change the u_ text.
     */
    public final static int bc_button_go_to_app_setting = R.string.bc_button_go_to_app_setting;
    public final static int bc_button_go_to_leave = R.string.bc_button_go_to_leave;
    public final static int bc_celebrities_title = R.string.bc_celebrities_title;
    /**
     * Six change_photo ids; title and title_avatar are separate resources, as are the two failure
     * and update messages.
     */
    public final static int bc_change_photo_library = R.string.bc_change_photo_library;
    public final static int bc_change_photo_take_photo = R.string.bc_change_photo_take_photo;
    public final static int bc_change_photo_title = R.string.bc_change_photo_title;
    public final static int bc_change_photo_title_avatar = R.string.bc_change_photo_title_avatar;
    public final static int bc_change_photo_update_user_info = R.string.bc_change_photo_update_user_info;
    public final static int bc_change_photo_upload_avatar_fail = R.string.bc_change_photo_upload_avatar_fail;
    /**
     * The circle name, no-post and view button ids are grouped by the circle_ prefix; the two
     * no_post ids differ by whose circle the name refers to.
     */
    public final static int bc_circle_name_sponsored = R.string.bc_circle_name_sponsored;
    public final static int bc_circle_name_training = R.string.bc_circle_name_training;
    public final static int bc_circle_no_post_in_circle = R.string.bc_circle_no_post_in_circle;
    public final static int bc_circle_no_post_others_circle = R.string.bc_circle_no_post_others_circle;
    public final static int bc_circle_view_button = R.string.bc_circle_view_button;
    /**
     * Three cloud album ids start the cloud album names; more cloud album ids sit under
     * bc_setting_cloud_album_, bc_dialog_promote_video_cloud_album_ and cloud_album_notification_,
     * each block placed by its own prefix.
     */
    public final static int bc_cloud_album_file_not_found = R.string.bc_cloud_album_file_not_found;
    public final static int bc_cloud_album_not_enable_hint = R.string.bc_cloud_album_not_enable_hint;
    public final static int bc_cloud_album_reached_the_max_limit = R.string.bc_cloud_album_reached_the_max_limit;
    public final static int bc_coin_faq = R.string.bc_coin_faq;
    /**
     * Connect button ids come in a pair; each needs its own resource.
     */
    public final static int bc_connect_facebook_button = R.string.bc_connect_facebook_button;
    public final static int bc_connect_twitter_button = R.string.bc_connect_twitter_button;
    /**
     * The nine consultation ids run through view_reservation; their result dialog and store names
     * resemble the freesample result ids, yet the consultation set has a confirm_ok where
     * freesample has a confirm_alert, so the two sets are not interchangeable.
     */
    public final static int bc_consultation_reservation = R.string.bc_consultation_reservation;
    public final static int bc_consultation_reserve_now = R.string.bc_consultation_reserve_now;
    public final static int bc_consultation_result_dialog_confirm_cancel = R.string.bc_consultation_result_dialog_confirm_cancel;
    public final static int bc_consultation_result_dialog_confirm_desc = R.string.bc_consultation_result_dialog_confirm_desc;
    public final static int bc_consultation_result_dialog_confirm_ok = R.string.bc_consultation_result_dialog_confirm_ok;
    public final static int bc_consultation_result_store_alert = R.string.bc_consultation_result_store_alert;
    public final static int bc_consultation_result_store_btn = R.string.bc_consultation_result_store_btn;
    public final static int bc_consultation_result_store_btn_redeemed = R.string.bc_consultation_result_store_btn_redeemed;
    public final static int bc_consultation_view_reservation = R.string.bc_consultation_view_reservation;
    /**
     * The ten contest ids include four status names, ended, ongoing, upcoming and voting; nothing
     * here orders them by contest phase, only by alphabet.
     */
    public final static int bc_contest_join_count = R.string.bc_contest_join_count;
    public final static int bc_contest_share_hint = R.string.bc_contest_share_hint;
    public final static int bc_contest_share_slogan = R.string.bc_contest_share_slogan;
    public final static int bc_contest_share_submit = R.string.bc_contest_share_submit;
    public final static int bc_contest_status_ended = R.string.bc_contest_status_ended;
    public final static int bc_contest_status_ongoing = R.string.bc_contest_status_ongoing;
    public final static int bc_contest_status_upcoming = R.string.bc_contest_status_upcoming;
    public final static int bc_contest_status_voting = R.string.bc_contest_status_voting;
    public final static int bc_contest_submission_fail = R.string.bc_contest_submission_fail;
    public final static int bc_contest_title = R.string.bc_contest_title;
    /**
     * A lone id sorted between contest and countpattern.
     */
    public final static int bc_continue_reading = R.string.bc_continue_reading;
    /**
     * The six countpattern ids cover circle, comment and like counts, each with a _title and a
     * _following_one id; the circle count alone adds _sku_review_one, making seven ids in all.
     */
    public final static int bc_countpattern_circle_count_following_one = R.string.bc_countpattern_circle_count_following_one;
    public final static int bc_countpattern_circle_count_sku_review_one = R.string.bc_countpattern_circle_count_sku_review_one;
    public final static int bc_countpattern_circle_count_title = R.string.bc_countpattern_circle_count_title;
    public final static int bc_countpattern_comment_count_following_one = R.string.bc_countpattern_comment_count_following_one;
    public final static int bc_countpattern_comment_count_title = R.string.bc_countpattern_comment_count_title;
    public final static int bc_countpattern_like_count_following_one = R.string.bc_countpattern_like_count_following_one;
    public final static int bc_countpattern_like_count_title = R.string.bc_countpattern_like_count_title;
    /**
     * The create circle cancel ids are referenced with the option names exactly as spelled here;
     * write post and message setting alerts use the same spelling in their own separate resources.
     */
    public final static int bc_create_circle_cancel_desc = R.string.bc_create_circle_cancel_desc;
    public final static int bc_create_circle_cancel_nagtive_option = R.string.bc_create_circle_cancel_nagtive_option;
    public final static int bc_create_circle_cancel_postive_option = R.string.bc_create_circle_cancel_postive_option;
    /**
     * Three crop ids for bitmap creation, a missing bitmap and a size limit; each message is its
     * own resource.
     */
    public final static int bc_crop_create_bitmap_failed = R.string.bc_crop_create_bitmap_failed;
    public final static int bc_crop_no_bitmap = R.string.bc_crop_no_bitmap;
    public final static int bc_crop_size_limit = R.string.bc_crop_size_limit;
    /**
     * The 15 daily horoscope ids include four greetings, each with a _guest twin, so eight
     * greeting ids in all; a caller picking a greeting must also pick the guest or non-guest field
     * itself.
     */
    public final static int bc_daily_horoscope = R.string.bc_daily_horoscope;
    public final static int bc_daily_horoscope_check_back_tomorrow = R.string.bc_daily_horoscope_check_back_tomorrow;
    public final static int bc_daily_horoscope_good_afternoon = R.string.bc_daily_horoscope_good_afternoon;
    public final static int bc_daily_horoscope_good_afternoon_guest = R.string.bc_daily_horoscope_good_afternoon_guest;
    public final static int bc_daily_horoscope_good_evening = R.string.bc_daily_horoscope_good_evening;
    public final static int bc_daily_horoscope_good_evening_guest = R.string.bc_daily_horoscope_good_evening_guest;
    public final static int bc_daily_horoscope_good_morning = R.string.bc_daily_horoscope_good_morning;
    public final static int bc_daily_horoscope_good_morning_guest = R.string.bc_daily_horoscope_good_morning_guest;
    public final static int bc_daily_horoscope_good_night = R.string.bc_daily_horoscope_good_night;
    public final static int bc_daily_horoscope_good_night_guest = R.string.bc_daily_horoscope_good_night_guest;
    public final static int bc_daily_horoscope_overall = R.string.bc_daily_horoscope_overall;
    public final static int bc_daily_horoscope_see_more = R.string.bc_daily_horoscope_see_more;
    /**
     * The unlock ids come in three forms, unlock, unlock_alt and unlock_title, all separate
     * resources.
     */
    public final static int bc_daily_horoscope_unlock = R.string.bc_daily_horoscope_unlock;
    public final static int bc_daily_horoscope_unlock_alt = R.string.bc_daily_horoscope_unlock_alt;
    public final static int bc_daily_horoscope_unlock_title = R.string.bc_daily_horoscope_unlock_title;
    /**
     * The two datepattern ids are plain string ids; whatever pattern text they hold is read
     * through the resources, not from this class.
     */
    public final static int bc_datepattern_date_day = R.string.bc_datepattern_date_day;
    public final static int bc_datepattern_long_ago_second = R.string.bc_datepattern_long_ago_second;
    /**
     * The default camera app activity and package name ids hold resource ids, not the names; the
     * names must be resolved to text before any use.
     */
    public final static int bc_default_camera_app_activity_name = R.string.bc_default_camera_app_activity_name;
    public final static int bc_default_camera_app_package_name = R.string.bc_default_camera_app_package_name;
    /**
     * The delete confirm and the two develop_ ids are single entries placed by alphabet.
     */
    public final static int bc_delete_confirm = R.string.bc_delete_confirm;
    public final static int bc_develop_consultation = R.string.bc_develop_consultation;
    public final static int bc_develop_country_picker = R.string.bc_develop_country_picker;
    /**
     * The 52 developer ids run from account_ban through webview_browser; they follow name order
     * except that cyvodor_type sits first, and each field still points at its own resource
     * regardless of position.
     */
    public final static int bc_developer_account_ban = R.string.bc_developer_account_ban;
    public final static int bc_developer_account_block = R.string.bc_developer_account_block;
    public final static int bc_developer_account_disable = R.string.bc_developer_account_disable;
    public final static int bc_developer_cyvodor_type = R.string.bc_developer_cyvodor_type;
    /**
     * Four request history ids appear in this block (all_web, app, live and web); they share the
     * history suffix but are separate resources.
     */
    public final static int bc_developer_all_web_request_history = R.string.bc_developer_all_web_request_history;
    public final static int bc_developer_app_request_history = R.string.bc_developer_app_request_history;
    public final static int bc_developer_app_share_preference = R.string.bc_developer_app_share_preference;
    public final static int bc_developer_auto_post = R.string.bc_developer_auto_post;
    public final static int bc_developer_bc_version = R.string.bc_developer_bc_version;
    public final static int bc_developer_cloud_album = R.string.bc_developer_cloud_album;
    public final static int bc_developer_countly_event_history = R.string.bc_developer_countly_event_history;
    public final static int bc_developer_debug_panel_check = R.string.bc_developer_debug_panel_check;
    public final static int bc_developer_deeplink_history = R.string.bc_developer_deeplink_history;
    public final static int bc_developer_developer_mode = R.string.bc_developer_developer_mode;
    public final static int bc_developer_dump_db = R.string.bc_developer_dump_db;
    public final static int bc_developer_folder_path = R.string.bc_developer_folder_path;
    public final static int bc_developer_force_enable_speech_to_text = R.string.bc_developer_force_enable_speech_to_text;
    public final static int bc_developer_force_pure_mode = R.string.bc_developer_force_pure_mode;
    /**
     * Two function ids and function_two share the function_ infix; two is part of the name, not a
     * count.
     */
    public final static int bc_developer_function_deep_link = R.string.bc_developer_function_deep_link;
    public final static int bc_developer_function_looks_parser = R.string.bc_developer_function_looks_parser;
    public final static int bc_developer_function_two = R.string.bc_developer_function_two;
    public final static int bc_developer_go_to_web = R.string.bc_developer_go_to_web;
    public final static int bc_developer_history_deeplink = R.string.bc_developer_history_deeplink;
    public final static int bc_developer_live = R.string.bc_developer_live;
    public final static int bc_developer_live_request_history = R.string.bc_developer_live_request_history;
    public final static int bc_developer_log_browser = R.string.bc_developer_log_browser;
    public final static int bc_developer_logcat = R.string.bc_developer_logcat;
    public final static int bc_developer_looks_makeup_unknown = R.string.bc_developer_looks_makeup_unknown;
    public final static int bc_developer_multi_column = R.string.bc_developer_multi_column;
    public final static int bc_developer_notification_done = R.string.bc_developer_notification_done;
    public final static int bc_developer_notification_queue = R.string.bc_developer_notification_queue;
    public final static int bc_developer_permission_storage_fail = R.string.bc_developer_permission_storage_fail;
    public final static int bc_developer_photo_picker = R.string.bc_developer_photo_picker;
    public final static int bc_developer_progress_title = R.string.bc_developer_progress_title;
    public final static int bc_developer_quick_direct = R.string.bc_developer_quick_direct;
    public final static int bc_developer_reset = R.string.bc_developer_reset;
    /**
     * The reset_uma_id id pairs with its _warning_message; both have to exist as resources, and
     * resolving one never returns the other.
     */
    public final static int bc_developer_reset_uma_id = R.string.bc_developer_reset_uma_id;
    public final static int bc_developer_reset_uma_id_warning_message = R.string.bc_developer_reset_uma_id_warning_message;
    public final static int bc_developer_server_switch = R.string.bc_developer_server_switch;
    public final static int bc_developer_share_preference = R.string.bc_developer_share_preference;
    public final static int bc_developer_shop_debug_panel = R.string.bc_developer_shop_debug_panel;
    /**
     * Start and stop post ids form a pair placed by alphabet, start before stop.
     */
    public final static int bc_developer_start_post = R.string.bc_developer_start_post;
    public final static int bc_developer_stop_post = R.string.bc_developer_stop_post;
    public final static int bc_developer_system_info = R.string.bc_developer_system_info;
    public final static int bc_developer_test_dns_issue = R.string.bc_developer_test_dns_issue;
    public final static int bc_developer_title = R.string.bc_developer_title;
    public final static int bc_developer_title_sub = R.string.bc_developer_title_sub;
    public final static int bc_developer_tutorial = R.string.bc_developer_tutorial;
    public final static int bc_developer_use_pla = R.string.bc_developer_use_pla;
    public final static int bc_developer_video_transcode = R.string.bc_developer_video_transcode;
    public final static int bc_developer_web_request_history = R.string.bc_developer_web_request_history;
    public final static int bc_developer_webview_browser = R.string.bc_developer_webview_browser;
    /**
     * This developmode id sorts after the whole bc_developer_ block because "developm" follows
     * "develope".
     */
    public final static int bc_developmode_text = R.string.bc_developmode_text;
    /**
     * Sixteen dialog button ids from abort_apply through yes; ok and yes here are separate from
     * other OK and yes ids elsewhere in the class, such as bc_actioncode_ok, bc_error_dialog_ok
     * and u_ok.
     */
    public final static int bc_dialog_button_abort_apply = R.string.bc_dialog_button_abort_apply;
    public final static int bc_dialog_button_cancel = R.string.bc_dialog_button_cancel;
    public final static int bc_dialog_button_continue = R.string.bc_dialog_button_continue;
    public final static int bc_dialog_button_continue_fill = R.string.bc_dialog_button_continue_fill;
    public final static int bc_dialog_button_delete = R.string.bc_dialog_button_delete;
    public final static int bc_dialog_button_feedback = R.string.bc_dialog_button_feedback;
    public final static int bc_dialog_button_go_shopping = R.string.bc_dialog_button_go_shopping;
    public final static int bc_dialog_button_got_it = R.string.bc_dialog_button_got_it;
    public final static int bc_dialog_button_later = R.string.bc_dialog_button_later;
    public final static int bc_dialog_button_leave = R.string.bc_dialog_button_leave;
    public final static int bc_dialog_button_no = R.string.bc_dialog_button_no;
    public final static int bc_dialog_button_ok = R.string.bc_dialog_button_ok;
    public final static int bc_dialog_button_see_my_coin = R.string.bc_dialog_button_see_my_coin;
    public final static int bc_dialog_button_skip = R.string.bc_dialog_button_skip;
    public final static int bc_dialog_button_website = R.string.bc_dialog_button_website;
    public final static int bc_dialog_button_yes = R.string.bc_dialog_button_yes;
    /**
     * The about_me dialog id precedes the message_ ids only by sort order.
     */
    public final static int bc_dialog_me_about_me = R.string.bc_dialog_me_about_me;
    /**
     * One base point message and five suffixed variants (comment, create, follow, like and
     * sharing); a caller chooses the variant field, since this class offers no lookup by suffix.
     */
    public final static int bc_dialog_message_point = R.string.bc_dialog_message_point;
    public final static int bc_dialog_message_point_comment = R.string.bc_dialog_message_point_comment;
    public final static int bc_dialog_message_point_create = R.string.bc_dialog_message_point_create;
    public final static int bc_dialog_message_point_follow = R.string.bc_dialog_message_point_follow;
    public final static int bc_dialog_message_point_like = R.string.bc_dialog_message_point_like;
    public final static int bc_dialog_message_point_sharing = R.string.bc_dialog_message_point_sharing;
    /**
     * Post-not-existed and token-expired messages are single dialog ids; bc_post_not_exist further
     * down is a separate resource with a similar name.
     */
    public final static int bc_dialog_message_post_not_existed = R.string.bc_dialog_message_post_not_existed;
    public final static int bc_dialog_message_token_expired = R.string.bc_dialog_message_token_expired;
    /**
     * Four promote video cloud album ids: description, later, title and yes.
     */
    public final static int bc_dialog_promote_video_cloud_album_description = R.string.bc_dialog_promote_video_cloud_album_description;
    public final static int bc_dialog_promote_video_cloud_album_later = R.string.bc_dialog_promote_video_cloud_album_later;
    public final static int bc_dialog_promote_video_cloud_album_title = R.string.bc_dialog_promote_video_cloud_album_title;
    public final static int bc_dialog_promote_video_cloud_album_yes = R.string.bc_dialog_promote_video_cloud_album_yes;
    /**
     * Four dialog title ids, alert, error, notification and warning, listed by alphabet.
     */
    public final static int bc_dialog_title_alert = R.string.bc_dialog_title_alert;
    public final static int bc_dialog_title_error = R.string.bc_dialog_title_error;
    public final static int bc_dialog_title_notification = R.string.bc_dialog_title_notification;
    public final static int bc_dialog_title_warning = R.string.bc_dialog_title_warning;
    /**
     * The three ymk dialog ids are used by name as they stand; dowload and download are two
     * different resources, differing in the spelling of their names.
     */
    public final static int bc_dialog_ymk_dowload_message = R.string.bc_dialog_ymk_dowload_message;
    public final static int bc_dialog_ymk_download = R.string.bc_dialog_ymk_download;
    public final static int bc_dialog_ymk_title = R.string.bc_dialog_ymk_title;
    /**
     * The live tag id carries the discover_ spelling, while the 18 ids after it use discovery_;
     * code looking for one by prefix will not find the other.
     */
    public final static int bc_discover_fragment_live_tag = R.string.bc_discover_fragment_live_tag;
    /**
     * Eighteen discovery ids from beauty_index through weekly_stars, each one tab or section label
     * resource as named, placed alphabetically.
     */
    public final static int bc_discovery_beauty_index = R.string.bc_discovery_beauty_index;
    public final static int bc_discovery_brand = R.string.bc_discovery_brand;
    public final static int bc_discovery_celebrities = R.string.bc_discovery_celebrities;
    public final static int bc_discovery_challenge = R.string.bc_discovery_challenge;
    public final static int bc_discovery_contest = R.string.bc_discovery_contest;
    public final static int bc_discovery_editorial = R.string.bc_discovery_editorial;
    public final static int bc_discovery_horoscope = R.string.bc_discovery_horoscope;
    public final static int bc_discovery_how_to = R.string.bc_discovery_how_to;
    public final static int bc_discovery_ig = R.string.bc_discovery_ig;
    public final static int bc_discovery_live = R.string.bc_discovery_live;
    public final static int bc_discovery_look = R.string.bc_discovery_look;
    public final static int bc_discovery_makeuptip = R.string.bc_discovery_makeuptip;
    public final static int bc_discovery_products = R.string.bc_discovery_products;
    public final static int bc_discovery_reviews = R.string.bc_discovery_reviews;
    public final static int bc_discovery_sample = R.string.bc_discovery_sample;
    public final static int bc_discovery_title = R.string.bc_discovery_title;
    public final static int bc_discovery_weekly_picks = R.string.bc_discovery_weekly_picks;
    public final static int bc_discovery_weekly_stars = R.string.bc_discovery_weekly_stars;
    /**
     * Display name invalid character id; see the parallel about_me and password ids elsewhere in
     * the bc_ run.
     */
    public final static int bc_display_name_contain_invalid_character = R.string.bc_display_name_contain_invalid_character;
    /**
     * Eighteen edit circle ids through title_edit; several come as a value and a _title pair, such
     * as category, desc and name, and the name also has a _hint.
     */
    public final static int bc_edit_circle_category = R.string.bc_edit_circle_category;
    public final static int bc_edit_circle_category_title = R.string.bc_edit_circle_category_title;
    public final static int bc_edit_circle_delete = R.string.bc_edit_circle_delete;
    public final static int bc_edit_circle_delete_message = R.string.bc_edit_circle_delete_message;
    public final static int bc_edit_circle_desc = R.string.bc_edit_circle_desc;
    public final static int bc_edit_circle_desc_title = R.string.bc_edit_circle_desc_title;
    public final static int bc_edit_circle_description_hint = R.string.bc_edit_circle_description_hint;
    public final static int bc_edit_circle_edit_button = R.string.bc_edit_circle_edit_button;
    public final static int bc_edit_circle_edit_title = R.string.bc_edit_circle_edit_title;
    /**
     * The empty hint, follower button and need-name message are separate ids even though they sit
     * inside one screen's prefix.
     */
    public final static int bc_edit_circle_empty_hint = R.string.bc_edit_circle_empty_hint;
    public final static int bc_edit_circle_follower_button = R.string.bc_edit_circle_follower_button;
    public final static int bc_edit_circle_message_need_name = R.string.bc_edit_circle_message_need_name;
    public final static int bc_edit_circle_name = R.string.bc_edit_circle_name;
    public final static int bc_edit_circle_name_hint = R.string.bc_edit_circle_name_hint;
    public final static int bc_edit_circle_name_title = R.string.bc_edit_circle_name_title;
    public final static int bc_edit_circle_secret = R.string.bc_edit_circle_secret;
    public final static int bc_edit_circle_title = R.string.bc_edit_circle_title;
    public final static int bc_edit_circle_title_edit = R.string.bc_edit_circle_title_edit;
    /**
     * The edit notify and edit post titles are single ids outside the edit circle block.
     */
    public final static int bc_edit_notify_title = R.string.bc_edit_notify_title;
    public final static int bc_edit_post_title = R.string.bc_edit_post_title;
    /**
     * Four email preference ids, subscribe and not_subscribe among them; each holds only an id.
     */
    public final static int bc_email_preference_not_subscribe = R.string.bc_email_preference_not_subscribe;
    public final static int bc_email_preference_subscribe = R.string.bc_email_preference_subscribe;
    public final static int bc_email_preference_subtitle = R.string.bc_email_preference_subtitle;
    public final static int bc_email_preference_title = R.string.bc_email_preference_title;
    /**
     * Eight backup ids; enable_cloud_backup_desc and the seven enable_photo_backup ids share a
     * prefix only up to enable_, and backuping_desc sorts after the rest because "backupi" follows
     * "backup_".
     */
    public final static int bc_enable_cloud_backup_desc = R.string.bc_enable_cloud_backup_desc;
    public final static int bc_enable_photo_backup_btn = R.string.bc_enable_photo_backup_btn;
    public final static int bc_enable_photo_backup_desc = R.string.bc_enable_photo_backup_desc;
    public final static int bc_enable_photo_backup_enable_text = R.string.bc_enable_photo_backup_enable_text;
    public final static int bc_enable_photo_backup_no_network_desc = R.string.bc_enable_photo_backup_no_network_desc;
    public final static int bc_enable_photo_backup_wifi_only = R.string.bc_enable_photo_backup_wifi_only;
    public final static int bc_enable_photo_backup_wifi_only_desc = R.string.bc_enable_photo_backup_wifi_only_desc;
    public final static int bc_enable_photo_backuping_desc = R.string.bc_enable_photo_backuping_desc;
    /**
     * Two error dialog ids, then four error ids from empty_data through network_off; network_error
     * and network_off are separate messages.
     */
    public final static int bc_error_dialog_ok = R.string.bc_error_dialog_ok;
    public final static int bc_error_dialog_video_cannot_play = R.string.bc_error_dialog_video_cannot_play;
    public final static int bc_error_empty_data = R.string.bc_error_empty_data;
    public final static int bc_error_internet_unstable = R.string.bc_error_internet_unstable;
    public final static int bc_error_network_error = R.string.bc_error_network_error;
    public final static int bc_error_network_off = R.string.bc_error_network_off;
    /**
     * The coupon warning is a single id.
     */
    public final static int bc_exchange_coupon_warning_message = R.string.bc_exchange_coupon_warning_message;
    /**
     * Five expert preference ids, copy, delete, edit, false and true; false and true are resource
     * ids, not boolean values.
     */
    public final static int bc_expert_preference_copy = R.string.bc_expert_preference_copy;
    public final static int bc_expert_preference_delete = R.string.bc_expert_preference_delete;
    public final static int bc_expert_preference_edit = R.string.bc_expert_preference_edit;
    public final static int bc_expert_preference_false = R.string.bc_expert_preference_false;
    public final static int bc_expert_preference_true = R.string.bc_expert_preference_true;
    /**
     * Three single ids placed by alphabet.
     */
    public final static int bc_fb_app_invites = R.string.bc_fb_app_invites;
    public final static int bc_fb_placement_id_launcher_waterfall = R.string.bc_fb_placement_id_launcher_waterfall;
    public final static int bc_feature_not_support_and_upgrade_app = R.string.bc_feature_not_support_and_upgrade_app;
    /**
     * Twenty-two feedback ids through upload_image_btn; the title_ ids (appver, description,
     * devicemodel, email, osver, send_ok, time) are seven separate labels.
     */
    public final static int bc_feedback_agree_continue = R.string.bc_feedback_agree_continue;
    public final static int bc_feedback_agree_submit = R.string.bc_feedback_agree_submit;
    /**
     * The dialog ids name a file size condition, a missing description and a missing email; each
     * is resolved on its own.
     */
    public final static int bc_feedback_dialog_file_size_excceed = R.string.bc_feedback_dialog_file_size_excceed;
    public final static int bc_feedback_dialog_missing_description = R.string.bc_feedback_dialog_missing_description;
    public final static int bc_feedback_dialog_missing_email = R.string.bc_feedback_dialog_missing_email;
    public final static int bc_feedback_dialog_send_ok = R.string.bc_feedback_dialog_send_ok;
    public final static int bc_feedback_dialog_stand_alone = R.string.bc_feedback_dialog_stand_alone;
    public final static int bc_feedback_edit_title = R.string.bc_feedback_edit_title;
    public final static int bc_feedback_email_hint = R.string.bc_feedback_email_hint;
    public final static int bc_feedback_gdpr_notice = R.string.bc_feedback_gdpr_notice;
    /**
     * The hint and hint2 ids are two resources told apart only by the trailing digit.
     */
    public final static int bc_feedback_hint = R.string.bc_feedback_hint;
    public final static int bc_feedback_hint2 = R.string.bc_feedback_hint2;
    public final static int bc_feedback_message_send_fail = R.string.bc_feedback_message_send_fail;
    public final static int bc_feedback_preview_title = R.string.bc_feedback_preview_title;
    public final static int bc_feedback_title_appver = R.string.bc_feedback_title_appver;
    public final static int bc_feedback_title_description = R.string.bc_feedback_title_description;
    public final static int bc_feedback_title_devicemodel = R.string.bc_feedback_title_devicemodel;
    public final static int bc_feedback_title_email = R.string.bc_feedback_title_email;
    public final static int bc_feedback_title_osver = R.string.bc_feedback_title_osver;
    public final static int bc_feedback_title_send_ok = R.string.bc_feedback_title_send_ok;
    public final static int bc_feedback_title_time = R.string.bc_feedback_title_time;
    public final static int bc_feedback_upload_image_btn = R.string.bc_feedback_upload_image_btn;
    /**
     * Follow fail and success pair with the unfollow fail and success ids further down; the four
     * are separate resources.
     */
    public final static int bc_follow_fail = R.string.bc_follow_fail;
    public final static int bc_follow_success = R.string.bc_follow_success;
    public final static int bc_following = R.string.bc_following;
    /**
     * Following tab introduction and title mirror bc_you_tab_introduction and bc_you_tab_title
     * near the end of the bc_ run.
     */
    public final static int bc_following_tab_introduction = R.string.bc_following_tab_introduction;
    public final static int bc_following_tab_title = R.string.bc_following_tab_title;
    /**
     * These three ids share no pattern with their neighbours and sit here by alphabet.
     */
    public final static int bc_font_test = R.string.bc_font_test;
    public final static int bc_force_test_demo1_server = R.string.bc_force_test_demo1_server;
    public final static int bc_freegift_share_slogan = R.string.bc_freegift_share_slogan;
    /**
     * The freesample block runs to bc_freesample_title, 38 ids in all; the instagram dialog
     * subgroup includes step1 and step2, whose digits are part of the names.
     */
    public final static int bc_freesample_alert_read_agreement = R.string.bc_freesample_alert_read_agreement;
    public final static int bc_freesample_confirm_btn = R.string.bc_freesample_confirm_btn;
    public final static int bc_freesample_dialog_instagram_hint = R.string.bc_freesample_dialog_instagram_hint;
    public final static int bc_freesample_dialog_instagram_intro = R.string.bc_freesample_dialog_instagram_intro;
    public final static int bc_freesample_dialog_instagram_next = R.string.bc_freesample_dialog_instagram_next;
    public final static int bc_freesample_dialog_instagram_next_description = R.string.bc_freesample_dialog_instagram_next_description;
    public final static int bc_freesample_dialog_instagram_social = R.string.bc_freesample_dialog_instagram_social;
    public final static int bc_freesample_dialog_instagram_step1 = R.string.bc_freesample_dialog_instagram_step1;
    public final static int bc_freesample_dialog_instagram_step2 = R.string.bc_freesample_dialog_instagram_step2;
    public final static int bc_freesample_dialog_instagram_title = R.string.bc_freesample_dialog_instagram_title;
    /**
     * The fill data ids come as button, dialog, incompleted, legal_readed and message, referenced
     * exactly as spelled.
     */
    public final static int bc_freesample_end = R.string.bc_freesample_end;
    public final static int bc_freesample_fill_data_button = R.string.bc_freesample_fill_data_button;
    public final static int bc_freesample_fill_data_dialog = R.string.bc_freesample_fill_data_dialog;
    public final static int bc_freesample_fill_data_incompleted = R.string.bc_freesample_fill_data_incompleted;
    public final static int bc_freesample_fill_data_legal_readed = R.string.bc_freesample_fill_data_legal_readed;
    public final static int bc_freesample_fill_data_message = R.string.bc_freesample_fill_data_message;
    public final static int bc_freesample_follow_title = R.string.bc_freesample_follow_title;
    public final static int bc_freesample_join_btn_text = R.string.bc_freesample_join_btn_text;
    public final static int bc_freesample_join_count = R.string.bc_freesample_join_count;
    public final static int bc_freesample_join_success_consultation = R.string.bc_freesample_join_success_consultation;
    public final static int bc_freesample_join_success_message = R.string.bc_freesample_join_success_message;
    public final static int bc_freesample_join_success_title = R.string.bc_freesample_join_success_title;
    public final static int bc_freesample_list_empty = R.string.bc_freesample_list_empty;
    public final static int bc_freesample_quantity = R.string.bc_freesample_quantity;
    public final static int bc_freesample_quantity_left = R.string.bc_freesample_quantity_left;
    /**
     * The result dialog and store ids resemble the consultation result ids higher up; see there
     * for where the two sets differ.
     */
    public final static int bc_freesample_result_dialog_confirm_alert = R.string.bc_freesample_result_dialog_confirm_alert;
    public final static int bc_freesample_result_dialog_confirm_cancel = R.string.bc_freesample_result_dialog_confirm_cancel;
    public final static int bc_freesample_result_dialog_confirm_desc = R.string.bc_freesample_result_dialog_confirm_desc;
    public final static int bc_freesample_result_store_alert = R.string.bc_freesample_result_store_alert;
    public final static int bc_freesample_result_store_btn = R.string.bc_freesample_result_store_btn;
    public final static int bc_freesample_result_store_btn_redeemed = R.string.bc_freesample_result_store_btn_redeemed;
    public final static int bc_freesample_select_location_hint = R.string.bc_freesample_select_location_hint;
    public final static int bc_freesample_select_store_hint = R.string.bc_freesample_select_store_hint;
    public final static int bc_freesample_share_title = R.string.bc_freesample_share_title;
    public final static int bc_freesample_share_title_not_join = R.string.bc_freesample_share_title_not_join;
    /**
     * Time remains and time to start are two separate ids placed by alphabet.
     */
    public final static int bc_freesample_time_remains = R.string.bc_freesample_time_remains;
    public final static int bc_freesample_time_to_start = R.string.bc_freesample_time_to_start;
    public final static int bc_freesample_title = R.string.bc_freesample_title;
    /**
     * The friendly country name ids come as a _des and _src pair; both must exist, and neither
     * derives from the other.
     */
    public final static int bc_friendly_country_name_zh_china_des = R.string.bc_friendly_country_name_zh_china_des;
    public final static int bc_friendly_country_name_zh_china_src = R.string.bc_friendly_country_name_zh_china_src;
    /**
     * Six gdpr ids; description and description_cn_build are separate resources, so a caller
     * needing one variant must reference that field directly.
     */
    public final static int bc_gdpr_age_requirement = R.string.bc_gdpr_age_requirement;
    public final static int bc_gdpr_agree = R.string.bc_gdpr_agree;
    public final static int bc_gdpr_change_content = R.string.bc_gdpr_change_content;
    public final static int bc_gdpr_description = R.string.bc_gdpr_description;
    public final static int bc_gdpr_description_cn_build = R.string.bc_gdpr_description_cn_build;
    public final static int bc_gdpr_reject = R.string.bc_gdpr_reject;
    /**
     * The update id is a single entry.
     */
    public final static int bc_get_update = R.string.bc_get_update;
    /**
     * Five register hint ids, for the me and notification pages, plus a chat register id; they are
     * separate from the bc_register_ block further down.
     */
    public final static int bc_hint_bc_me_register_description = R.string.bc_hint_bc_me_register_description;
    public final static int bc_hint_bc_me_register_title = R.string.bc_hint_bc_me_register_title;
    public final static int bc_hint_bc_notification_chat_register = R.string.bc_hint_bc_notification_chat_register;
    public final static int bc_hint_bc_notification_register_description = R.string.bc_hint_bc_notification_register_description;
    public final static int bc_hint_bc_notification_register_title = R.string.bc_hint_bc_notification_register_title;
    /**
     * The two exceed_maximal ids differ only by photo and tag.
     */
    public final static int bc_hint_exceed_maximal_photo_count = R.string.bc_hint_exceed_maximal_photo_count;
    public final static int bc_hint_exceed_maximal_tag_count = R.string.bc_hint_exceed_maximal_tag_count;
    /**
     * Three home tab ids, following, shop and trending.
     */
    public final static int bc_home_following = R.string.bc_home_following;
    public final static int bc_home_shop = R.string.bc_home_shop;
    public final static int bc_home_trending = R.string.bc_home_trending;
    /**
     * The see_more and title ids open the horoscope block; bc_daily_horoscope_see_more and
     * bc_monthly_horoscope are separate resources elsewhere.
     */
    public final static int bc_horoscope_see_more = R.string.bc_horoscope_see_more;
    public final static int bc_horoscope_title = R.string.bc_horoscope_title;
    /**
     * Twelve sign ids each come with a _date twin, from aquarius through virgo, placed
     * alphabetically, not in calendar order; fortune and looks have no _date twin.
     */
    public final static int bc_horoscope_title_aquarius = R.string.bc_horoscope_title_aquarius;
    public final static int bc_horoscope_title_aquarius_date = R.string.bc_horoscope_title_aquarius_date;
    public final static int bc_horoscope_title_aries = R.string.bc_horoscope_title_aries;
    public final static int bc_horoscope_title_aries_date = R.string.bc_horoscope_title_aries_date;
    public final static int bc_horoscope_title_cancer = R.string.bc_horoscope_title_cancer;
    public final static int bc_horoscope_title_cancer_date = R.string.bc_horoscope_title_cancer_date;
    public final static int bc_horoscope_title_capricorn = R.string.bc_horoscope_title_capricorn;
    public final static int bc_horoscope_title_capricorn_date = R.string.bc_horoscope_title_capricorn_date;
    public final static int bc_horoscope_title_fortune = R.string.bc_horoscope_title_fortune;
    public final static int bc_horoscope_title_gemini = R.string.bc_horoscope_title_gemini;
    public final static int bc_horoscope_title_gemini_date = R.string.bc_horoscope_title_gemini_date;
    public final static int bc_horoscope_title_leo = R.string.bc_horoscope_title_leo;
    public final static int bc_horoscope_title_leo_date = R.string.bc_horoscope_title_leo_date;
    public final static int bc_horoscope_title_libra = R.string.bc_horoscope_title_libra;
    public final static int bc_horoscope_title_libra_date = R.string.bc_horoscope_title_libra_date;
    public final static int bc_horoscope_title_looks = R.string.bc_horoscope_title_looks;
    public final static int bc_horoscope_title_pisces = R.string.bc_horoscope_title_pisces;
    public final static int bc_horoscope_title_pisces_date = R.string.bc_horoscope_title_pisces_date;
    public final static int bc_horoscope_title_sagittarius = R.string.bc_horoscope_title_sagittarius;
    public final static int bc_horoscope_title_sagittarius_date = R.string.bc_horoscope_title_sagittarius_date;
    public final static int bc_horoscope_title_scorpio = R.string.bc_horoscope_title_scorpio;
    public final static int bc_horoscope_title_scorpio_date = R.string.bc_horoscope_title_scorpio_date;
    public final static int bc_horoscope_title_taurus = R.string.bc_horoscope_title_taurus;
    public final static int bc_horoscope_title_taurus_date = R.string.bc_horoscope_title_taurus_date;
    public final static int bc_horoscope_title_virgo = R.string.bc_horoscope_title_virgo;
    public final static int bc_horoscope_title_virgo_date = R.string.bc_horoscope_title_virgo_date;
    /**
     * The 55 host ids run through bc_host_weeklystar; each holds a resource id, so any host text
     * must be resolved before it is compared or used.
     */
    public final static int bc_host_action = R.string.bc_host_action;
    /**
     * The two action ids with back and redirect suffixes sort right after the bare action id
     * because a longer name with the same start sorts later.
     */
    public final static int bc_host_action_back = R.string.bc_host_action_back;
    public final static int bc_host_action_redirect = R.string.bc_host_action_redirect;
    public final static int bc_host_bc_feedback = R.string.bc_host_bc_feedback;
    public final static int bc_host_bc_message = R.string.bc_host_bc_message;
    public final static int bc_host_beautyist = R.string.bc_host_beautyist;
    public final static int bc_host_challenge = R.string.bc_host_challenge;
    public final static int bc_host_circle = R.string.bc_host_circle;
    public final static int bc_host_comment = R.string.bc_host_comment;
    public final static int bc_host_contest = R.string.bc_host_contest;
    public final static int bc_host_create_post = R.string.bc_host_create_post;
    public final static int bc_host_discover = R.string.bc_host_discover;
    public final static int bc_host_engagement_list = R.string.bc_host_engagement_list;
    public final static int bc_host_event = R.string.bc_host_event;
    public final static int bc_host_feed = R.string.bc_host_feed;
    public final static int bc_host_follow_us = R.string.bc_host_follow_us;
    /**
     * Four free_sample host ids: the bare one and apply, listuser and message variants.
     */
    public final static int bc_host_free_sample = R.string.bc_host_free_sample;
    public final static int bc_host_free_sample_apply = R.string.bc_host_free_sample_apply;
    public final static int bc_host_free_sample_listuser = R.string.bc_host_free_sample_listuser;
    public final static int bc_host_free_sample_message = R.string.bc_host_free_sample_message;
    public final static int bc_host_horoscope = R.string.bc_host_horoscope;
    public final static int bc_host_layout = R.string.bc_host_layout;
    /**
     * Five live host ids, the bare one plus epg, onair, schedule and show_schedule.
     */
    public final static int bc_host_live = R.string.bc_host_live;
    public final static int bc_host_live_epg = R.string.bc_host_live_epg;
    public final static int bc_host_live_onair = R.string.bc_host_live_onair;
    public final static int bc_host_live_schedule = R.string.bc_host_live_schedule;
    public final static int bc_host_live_show_schedule = R.string.bc_host_live_show_schedule;
    /**
     * The login and login2 ids are separate resources told apart by the trailing digit.
     */
    public final static int bc_host_login = R.string.bc_host_login;
    public final static int bc_host_login2 = R.string.bc_host_login2;
    public final static int bc_host_logout = R.string.bc_host_logout;
    public final static int bc_host_look_salon = R.string.bc_host_look_salon;
    public final static int bc_host_main = R.string.bc_host_main;
    public final static int bc_host_makeup_tip = R.string.bc_host_makeup_tip;
    public final static int bc_host_messages = R.string.bc_host_messages;
    public final static int bc_host_mycoin = R.string.bc_host_mycoin;
    public final static int bc_host_notifications = R.string.bc_host_notifications;
    public final static int bc_host_pick_photo = R.string.bc_host_pick_photo;
    public final static int bc_host_pick_post = R.string.bc_host_pick_post;
    public final static int bc_host_post = R.string.bc_host_post;
    public final static int bc_host_product = R.string.bc_host_product;
    public final static int bc_host_profile = R.string.bc_host_profile;
    public final static int bc_host_register = R.string.bc_host_register;
    public final static int bc_host_resume = R.string.bc_host_resume;
    public final static int bc_host_reward_page = R.string.bc_host_reward_page;
    public final static int bc_host_search = R.string.bc_host_search;
    public final static int bc_host_search_tag = R.string.bc_host_search_tag;
    public final static int bc_host_setting = R.string.bc_host_setting;
    public final static int bc_host_shop = R.string.bc_host_shop;
    public final static int bc_host_shop_list = R.string.bc_host_shop_list;
    public final static int bc_host_signup = R.string.bc_host_signup;
    public final static int bc_host_signup_dialog = R.string.bc_host_signup_dialog;
    public final static int bc_host_special_event = R.string.bc_host_special_event;
    public final static int bc_host_upgrade = R.string.bc_host_upgrade;
    public final static int bc_host_weekly_picks = R.string.bc_host_weekly_picks;
    public final static int bc_host_weeklystar = R.string.bc_host_weeklystar;
    /**
     * Two how_to ids, for makeup and photos.
     */
    public final static int bc_how_to_makeup = R.string.bc_how_to_makeup;
    public final static int bc_how_to_photos = R.string.bc_how_to_photos;
    /**
     * One init domain id and three fallback ids; the 01 and 02 suffixes are part of the names, and
     * nothing here picks among them in any order.
     */
    public final static int bc_init_domain = R.string.bc_init_domain;
    public final static int bc_init_domain_fallback = R.string.bc_init_domain_fallback;
    public final static int bc_init_domain_fallback_01 = R.string.bc_init_domain_fallback_01;
    public final static int bc_init_domain_fallback_02 = R.string.bc_init_domain_fallback_02;
    /**
     * Nineteen invite ids through twitter_title; two networks each have a bare id plus _button,
     * _desc and _title variants, so an edit to one label leaves the other three alone.
     */
    public final static int bc_invite_contacts = R.string.bc_invite_contacts;
    public final static int bc_invite_contacts_title = R.string.bc_invite_contacts_title;
    public final static int bc_invite_copy_link_button = R.string.bc_invite_copy_link_button;
    public final static int bc_invite_copy_link_dialog_desc = R.string.bc_invite_copy_link_dialog_desc;
    public final static int bc_invite_copy_link_dialog_title = R.string.bc_invite_copy_link_dialog_title;
    public final static int bc_invite_email_button = R.string.bc_invite_email_button;
    public final static int bc_invite_facebook = R.string.bc_invite_facebook;
    public final static int bc_invite_facebook_button = R.string.bc_invite_facebook_button;
    public final static int bc_invite_facebook_desc = R.string.bc_invite_facebook_desc;
    public final static int bc_invite_facebook_title = R.string.bc_invite_facebook_title;
    public final static int bc_invite_invitation_button = R.string.bc_invite_invitation_button;
    public final static int bc_invite_line_button = R.string.bc_invite_line_button;
    public final static int bc_invite_messenger_button = R.string.bc_invite_messenger_button;
    public final static int bc_invite_more = R.string.bc_invite_more;
    public final static int bc_invite_title = R.string.bc_invite_title;
    public final static int bc_invite_twitter = R.string.bc_invite_twitter;
    public final static int bc_invite_twitter_button = R.string.bc_invite_twitter_button;
    public final static int bc_invite_twitter_desc = R.string.bc_invite_twitter_desc;
    public final static int bc_invite_twitter_title = R.string.bc_invite_twitter_title;
    /**
     * Twelve item_notify ids, each a separate notification text resource; their order is by name,
     * not by notification type.
     */
    public final static int bc_item_notify_circle_in_your_post = R.string.bc_item_notify_circle_in_your_post;
    public final static int bc_item_notify_circle_message = R.string.bc_item_notify_circle_message;
    public final static int bc_item_notify_comments_on_your_post = R.string.bc_item_notify_comments_on_your_post;
    public final static int bc_item_notify_follows_joins_beauty_circle = R.string.bc_item_notify_follows_joins_beauty_circle;
    public final static int bc_item_notify_follows_you = R.string.bc_item_notify_follows_you;
    public final static int bc_item_notify_follows_you_or_your_board = R.string.bc_item_notify_follows_you_or_your_board;
    public final static int bc_item_notify_friend_follow_circle = R.string.bc_item_notify_friend_follow_circle;
    public final static int bc_item_notify_friend_like_post = R.string.bc_item_notify_friend_like_post;
    public final static int bc_item_notify_like_your_post = R.string.bc_item_notify_like_your_post;
    public final static int bc_item_notify_message_accept = R.string.bc_item_notify_message_accept;
    public final static int bc_item_notify_people_add_a_post = R.string.bc_item_notify_people_add_a_post;
    public final static int bc_item_notify_people_creates_a_circle = R.string.bc_item_notify_people_creates_a_circle;
    /**
     * Join list title, launcher search and two likelist ids sit here by alphabet.
     */
    public final static int bc_joinlist_title = R.string.bc_joinlist_title;
    public final static int bc_launcher_search = R.string.bc_launcher_search;
    public final static int bc_likelist_see_more = R.string.bc_likelist_see_more;
    public final static int bc_likelist_title = R.string.bc_likelist_title;
    /**
     * The live block runs through bc_live_title, 83 ids; coin_, point_, dialog_ and reward_
     * subgroups each share a second prefix, which keeps related ids adjacent.
     */
    public final static int bc_live_added_to_cart = R.string.bc_live_added_to_cart;
    public final static int bc_live_buy = R.string.bc_live_buy;
    public final static int bc_live_buy_coins = R.string.bc_live_buy_coins;
    public final static int bc_live_coin_addict = R.string.bc_live_coin_addict;
    /**
     * Ten coin_balance ids from the bare balance through title; history, history_btn and
     * history_more are three separate resources.
     */
    public final static int bc_live_coin_balance = R.string.bc_live_coin_balance;
    public final static int bc_live_coin_balance_coupons = R.string.bc_live_coin_balance_coupons;
    public final static int bc_live_coin_balance_feature = R.string.bc_live_coin_balance_feature;
    public final static int bc_live_coin_balance_get = R.string.bc_live_coin_balance_get;
    public final static int bc_live_coin_balance_get_coins = R.string.bc_live_coin_balance_get_coins;
    public final static int bc_live_coin_balance_history = R.string.bc_live_coin_balance_history;
    public final static int bc_live_coin_balance_history_btn = R.string.bc_live_coin_balance_history_btn;
    public final static int bc_live_coin_balance_history_more = R.string.bc_live_coin_balance_history_more;
    public final static int bc_live_coin_balance_limited_time_coins = R.string.bc_live_coin_balance_limited_time_coins;
    public final static int bc_live_coin_balance_purchased_coins = R.string.bc_live_coin_balance_purchased_coins;
    public final static int bc_live_coin_balance_title = R.string.bc_live_coin_balance_title;
    public final static int bc_live_coin_billing_not_support = R.string.bc_live_coin_billing_not_support;
    public final static int bc_live_coin_copy_code_message = R.string.bc_live_coin_copy_code_message;
    public final static int bc_live_coin_deposit = R.string.bc_live_coin_deposit;
    public final static int bc_live_coin_exchange_coupon_message = R.string.bc_live_coin_exchange_coupon_message;
    public final static int bc_live_coin_exchange_coupons = R.string.bc_live_coin_exchange_coupons;
    public final static int bc_live_coin_exchange_coupons_action = R.string.bc_live_coin_exchange_coupons_action;
    public final static int bc_live_coin_exchange_coupons_copy_code = R.string.bc_live_coin_exchange_coupons_copy_code;
    public final static int bc_live_coin_exchange_for = R.string.bc_live_coin_exchange_for;
    /**
     * Earned and used history ids flank the history title only because "title" sorts between the
     * two.
     */
    public final static int bc_live_coin_history_earned = R.string.bc_live_coin_history_earned;
    public final static int bc_live_coin_history_title = R.string.bc_live_coin_history_title;
    public final static int bc_live_coin_history_used = R.string.bc_live_coin_history_used;
    public final static int bc_live_coin_how_to_use = R.string.bc_live_coin_how_to_use;
    public final static int bc_live_coin_how_to_use_coupon = R.string.bc_live_coin_how_to_use_coupon;
    public final static int bc_live_coin_my_coupon_wallet = R.string.bc_live_coin_my_coupon_wallet;
    public final static int bc_live_coin_my_wallet_empty = R.string.bc_live_coin_my_wallet_empty;
    public final static int bc_live_coin_my_wallet_title = R.string.bc_live_coin_my_wallet_title;
    public final static int bc_live_coin_no_transaction_yet = R.string.bc_live_coin_no_transaction_yet;
    public final static int bc_live_coin_title = R.string.bc_live_coin_title;
    public final static int bc_live_coin_valid_date = R.string.bc_live_coin_valid_date;
    public final static int bc_live_coin_verify_receipt_fail = R.string.bc_live_coin_verify_receipt_fail;
    public final static int bc_live_coin_verify_receipt_success = R.string.bc_live_coin_verify_receipt_success;
    public final static int bc_live_dialog_got_it = R.string.bc_live_dialog_got_it;
    public final static int bc_live_dialog_goto_epg_coin_hint = R.string.bc_live_dialog_goto_epg_coin_hint;
    public final static int bc_live_dialog_goto_epg_hint = R.string.bc_live_dialog_goto_epg_hint;
    public final static int bc_live_dialog_goto_epg_title = R.string.bc_live_dialog_goto_epg_title;
    /**
     * The dialog_levelup_ ids (instruction, level, redeem, unlock) follow the level hint and
     * precede watch_now.
     */
    public final static int bc_live_dialog_level_hint = R.string.bc_live_dialog_level_hint;
    public final static int bc_live_dialog_levelup_instruction = R.string.bc_live_dialog_levelup_instruction;
    public final static int bc_live_dialog_levelup_level = R.string.bc_live_dialog_levelup_level;
    public final static int bc_live_dialog_levelup_redeem = R.string.bc_live_dialog_levelup_redeem;
    public final static int bc_live_dialog_levelup_unlock = R.string.bc_live_dialog_levelup_unlock;
    public final static int bc_live_dialog_watch_now = R.string.bc_live_dialog_watch_now;
    public final static int bc_live_earn_coins = R.string.bc_live_earn_coins;
    public final static int bc_live_fail_to_share = R.string.bc_live_fail_to_share;
    public final static int bc_live_new_coin_action = R.string.bc_live_new_coin_action;
    public final static int bc_live_new_coin_desc = R.string.bc_live_new_coin_desc;
    public final static int bc_live_new_coin_title = R.string.bc_live_new_coin_title;
    /**
     * The point_ ids run from addict through your_level; level and level_number are separate ids,
     * as are pts and lifetime_points.
     */
    public final static int bc_live_point_addict = R.string.bc_live_point_addict;
    public final static int bc_live_point_amazon_gift_card = R.string.bc_live_point_amazon_gift_card;
    public final static int bc_live_point_balance = R.string.bc_live_point_balance;
    public final static int bc_live_point_claim_reward = R.string.bc_live_point_claim_reward;
    public final static int bc_live_point_coin_number = R.string.bc_live_point_coin_number;
    public final static int bc_live_point_featured = R.string.bc_live_point_featured;
    public final static int bc_live_point_great = R.string.bc_live_point_great;
    public final static int bc_live_point_how_to_earn_points = R.string.bc_live_point_how_to_earn_points;
    public final static int bc_live_point_how_to_use = R.string.bc_live_point_how_to_use;
    public final static int bc_live_point_level = R.string.bc_live_point_level;
    public final static int bc_live_point_level_number = R.string.bc_live_point_level_number;
    public final static int bc_live_point_level_up_estimate = R.string.bc_live_point_level_up_estimate;
    public final static int bc_live_point_lifetime_points = R.string.bc_live_point_lifetime_points;
    public final static int bc_live_point_pts = R.string.bc_live_point_pts;
    public final static int bc_live_point_redeem = R.string.bc_live_point_redeem;
    public final static int bc_live_point_title = R.string.bc_live_point_title;
    public final static int bc_live_point_your_level = R.string.bc_live_point_your_level;
    public final static int bc_live_replay_unavailable = R.string.bc_live_replay_unavailable;
    /**
     * The reward_ ids run from amazon_gift_card through your_coupon_is; claim_action, claim_code
     * and claim_level are three separate resources.
     */
    public final static int bc_live_reward_amazon_gift_card = R.string.bc_live_reward_amazon_gift_card;
    public final static int bc_live_reward_amount = R.string.bc_live_reward_amount;
    public final static int bc_live_reward_claim_action = R.string.bc_live_reward_claim_action;
    public final static int bc_live_reward_claim_code = R.string.bc_live_reward_claim_code;
    public final static int bc_live_reward_claim_level = R.string.bc_live_reward_claim_level;
    public final static int bc_live_reward_copy_code = R.string.bc_live_reward_copy_code;
    public final static int bc_live_reward_offer_claimed = R.string.bc_live_reward_offer_claimed;
    public final static int bc_live_reward_redeem_step = R.string.bc_live_reward_redeem_step;
    public final static int bc_live_reward_title = R.string.bc_live_reward_title;
    public final static int bc_live_reward_your_coupon_is = R.string.bc_live_reward_your_coupon_is;
    public final static int bc_live_share_successfully = R.string.bc_live_share_successfully;
    public final static int bc_live_show_schedule_title = R.string.bc_live_show_schedule_title;
    public final static int bc_live_starting_soon = R.string.bc_live_starting_soon;
    public final static int bc_live_title = R.string.bc_live_title;
    /**
     * Three log browser dialog ids, email, local browser and title.
     */
    public final static int bc_log_browser_dialog_email = R.string.bc_log_browser_dialog_email;
    public final static int bc_log_browser_dialog_local_browser = R.string.bc_log_browser_dialog_local_browser;
    public final static int bc_log_browser_dialog_title = R.string.bc_log_browser_dialog_title;
    /**
     * The logotype presents id is apart from bc_perfect_logotype further down; the two share no
     * prefix.
     */
    public final static int bc_logotype_presents = R.string.bc_logotype_presents;
    /**
     * One looks makeup id and eight feature ids from blush through skin_toner; a new feature needs
     * its own field here.
     */
    public final static int bc_looks_makeup = R.string.bc_looks_makeup;
    public final static int bc_looks_makeup_blush = R.string.bc_looks_makeup_blush;
    public final static int bc_looks_makeup_eye_brow = R.string.bc_looks_makeup_eye_brow;
    public final static int bc_looks_makeup_eye_lash = R.string.bc_looks_makeup_eye_lash;
    public final static int bc_looks_makeup_eye_line = R.string.bc_looks_makeup_eye_line;
    public final static int bc_looks_makeup_eye_shadow = R.string.bc_looks_makeup_eye_shadow;
    public final static int bc_looks_makeup_face_art = R.string.bc_looks_makeup_face_art;
    public final static int bc_looks_makeup_lipstick = R.string.bc_looks_makeup_lipstick;
    public final static int bc_looks_makeup_mustache = R.string.bc_looks_makeup_mustache;
    public final static int bc_looks_makeup_skin_toner = R.string.bc_looks_makeup_skin_toner;
    /**
     * Two look message ids, not found and parse fail; nails sorts after them.
     */
    public final static int bc_looks_message_look_not_found = R.string.bc_looks_message_look_not_found;
    public final static int bc_looks_message_look_parse_fail = R.string.bc_looks_message_look_parse_fail;
    public final static int bc_looks_nails = R.string.bc_looks_nails;
    /**
     * Three single ids; topbanner and topbanner_test are separate resources.
     */
    public final static int bc_luxe = R.string.bc_luxe;
    public final static int bc_main_page_topbanner = R.string.bc_main_page_topbanner;
    public final static int bc_main_page_topbanner_test = R.string.bc_main_page_topbanner_test;
    /**
     * The me block runs through bc_me_usertype_publisher; promote ids come in my and other_ forms,
     * such as bc_me_post_promote and bc_me_other_post_promote.
     */
    public final static int bc_me_add_link = R.string.bc_me_add_link;
    public final static int bc_me_anonymous = R.string.bc_me_anonymous;
    public final static int bc_me_beauty_profile_done = R.string.bc_me_beauty_profile_done;
    public final static int bc_me_beauty_profile_next = R.string.bc_me_beauty_profile_next;
    public final static int bc_me_circle_promote = R.string.bc_me_circle_promote;
    public final static int bc_me_create_circle = R.string.bc_me_create_circle;
    public final static int bc_me_edit_about = R.string.bc_me_edit_about;
    public final static int bc_me_edit_profile = R.string.bc_me_edit_profile;
    /**
     * Followed and following ids each come for circles and people, four ids in all, differing by
     * one word.
     */
    public final static int bc_me_followed_circles = R.string.bc_me_followed_circles;
    public final static int bc_me_followed_people = R.string.bc_me_followed_people;
    public final static int bc_me_follower_promote = R.string.bc_me_follower_promote;
    public final static int bc_me_following_circles = R.string.bc_me_following_circles;
    public final static int bc_me_following_people = R.string.bc_me_following_people;
    public final static int bc_me_following_promote = R.string.bc_me_following_promote;
    public final static int bc_me_like_promote = R.string.bc_me_like_promote;
    public final static int bc_me_other_circle_promote = R.string.bc_me_other_circle_promote;
    public final static int bc_me_other_follower_promote = R.string.bc_me_other_follower_promote;
    public final static int bc_me_other_following_promote = R.string.bc_me_other_following_promote;
    public final static int bc_me_other_like_promote = R.string.bc_me_other_like_promote;
    public final static int bc_me_other_post_promote = R.string.bc_me_other_post_promote;
    public final static int bc_me_other_product_feature_promote = R.string.bc_me_other_product_feature_promote;
    public final static int bc_me_post_promote = R.string.bc_me_post_promote;
    public final static int bc_me_product_brand_wall_wrong_country = R.string.bc_me_product_brand_wall_wrong_country;
    /**
     * The four report reasons have uppercase suffixes, which sort before the lowercase message,
     * problem, someone and user ids of the same prefix.
     */
    public final static int bc_me_report_ABUSIVE = R.string.bc_me_report_ABUSIVE;
    public final static int bc_me_report_GRAPHIC = R.string.bc_me_report_GRAPHIC;
    public final static int bc_me_report_PRETENDING = R.string.bc_me_report_PRETENDING;
    public final static int bc_me_report_SPAMMING = R.string.bc_me_report_SPAMMING;
    public final static int bc_me_report_message = R.string.bc_me_report_message;
    public final static int bc_me_report_problem = R.string.bc_me_report_problem;
    public final static int bc_me_report_someone = R.string.bc_me_report_someone;
    public final static int bc_me_report_user = R.string.bc_me_report_user;
    /**
     * Four reward ids, level, orders, points and wishlist.
     */
    public final static int bc_me_reward_level = R.string.bc_me_reward_level;
    public final static int bc_me_reward_orders = R.string.bc_me_reward_orders;
    public final static int bc_me_reward_points = R.string.bc_me_reward_points;
    public final static int bc_me_reward_wishlist = R.string.bc_me_reward_wishlist;
    public final static int bc_me_star_of_the_week = R.string.bc_me_star_of_the_week;
    /**
     * Three status ids, follower, followings and like.
     */
    public final static int bc_me_status_follower = R.string.bc_me_status_follower;
    public final static int bc_me_status_followings = R.string.bc_me_status_followings;
    public final static int bc_me_status_like = R.string.bc_me_status_like;
    /**
     * Fourteen usertype ids; master and master_new are separate resources, and hairsSalon is used
     * with its capital S as spelled.
     */
    public final static int bc_me_usertype_blogger = R.string.bc_me_usertype_blogger;
    public final static int bc_me_usertype_brand = R.string.bc_me_usertype_brand;
    public final static int bc_me_usertype_cl = R.string.bc_me_usertype_cl;
    public final static int bc_me_usertype_cosmetic = R.string.bc_me_usertype_cosmetic;
    public final static int bc_me_usertype_expert = R.string.bc_me_usertype_expert;
    public final static int bc_me_usertype_eye = R.string.bc_me_usertype_eye;
    public final static int bc_me_usertype_eyewear = R.string.bc_me_usertype_eyewear;
    public final static int bc_me_usertype_hair = R.string.bc_me_usertype_hair;
    public final static int bc_me_usertype_hairdeco = R.string.bc_me_usertype_hairdeco;
    public final static int bc_me_usertype_hairsSalon = R.string.bc_me_usertype_hairsSalon;
    public final static int bc_me_usertype_jewelry = R.string.bc_me_usertype_jewelry;
    public final static int bc_me_usertype_master = R.string.bc_me_usertype_master;
    public final static int bc_me_usertype_master_new = R.string.bc_me_usertype_master_new;
    public final static int bc_me_usertype_publisher = R.string.bc_me_usertype_publisher;
    /**
     * Five single ids placed by alphabet.
     */
    public final static int bc_minimum_age = R.string.bc_minimum_age;
    public final static int bc_monthly_horoscope = R.string.bc_monthly_horoscope;
    public final static int bc_multi_col = R.string.bc_multi_col;
    public final static int bc_new_member_welcome_message = R.string.bc_new_member_welcome_message;
    public final static int bc_new_member_welcome_title = R.string.bc_new_member_welcome_title;
    /**
     * Fourteen notification ids; people and you each have an _empty twin, and
     * started_following_you and started_live are separate ids.
     */
    public final static int bc_notification_advisors = R.string.bc_notification_advisors;
    public final static int bc_notification_chat = R.string.bc_notification_chat;
    public final static int bc_notification_circles_followed = R.string.bc_notification_circles_followed;
    public final static int bc_notification_ended_live = R.string.bc_notification_ended_live;
    public final static int bc_notification_live_now = R.string.bc_notification_live_now;
    public final static int bc_notification_new_circles = R.string.bc_notification_new_circles;
    public final static int bc_notification_new_posts = R.string.bc_notification_new_posts;
    public final static int bc_notification_people = R.string.bc_notification_people;
    public final static int bc_notification_people_empty = R.string.bc_notification_people_empty;
    public final static int bc_notification_posts_like = R.string.bc_notification_posts_like;
    public final static int bc_notification_started_following_you = R.string.bc_notification_started_following_you;
    public final static int bc_notification_started_live = R.string.bc_notification_started_live;
    public final static int bc_notification_you = R.string.bc_notification_you;
    public final static int bc_notification_you_empty = R.string.bc_notification_you_empty;
    /**
     * Offline and online are two separate ids placed by alphabet.
     */
    public final static int bc_offline = R.string.bc_offline;
    public final static int bc_online = R.string.bc_online;
    /**
     * The password invalid character id completes the three parallel invalid-character ids in this
     * run.
     */
    public final static int bc_password_contain_invalid_character = R.string.bc_password_contain_invalid_character;
    public final static int bc_past_streaming_title = R.string.bc_past_streaming_title;
    public final static int bc_perfect_logotype = R.string.bc_perfect_logotype;
    /**
     * Five permission ids: camera fail toast, camera for take photo, a general fail toast, storage
     * fail toast and storage for save photo; the storage fail toast has separate developer and u_
     * twins elsewhere.
     */
    public final static int bc_permission_camera_fail_toast = R.string.bc_permission_camera_fail_toast;
    public final static int bc_permission_camera_for_take_photo = R.string.bc_permission_camera_for_take_photo;
    public final static int bc_permission_fail_toast = R.string.bc_permission_fail_toast;
    public final static int bc_permission_storage_fail_toast = R.string.bc_permission_storage_fail_toast;
    public final static int bc_permission_storage_for_save_photo = R.string.bc_permission_storage_for_save_photo;
    /**
     * Three photo picker ids, camera, title and video restriction.
     */
    public final static int bc_photo_picker_camera = R.string.bc_photo_picker_camera;
    public final static int bc_photo_picker_title = R.string.bc_photo_picker_title;
    public final static int bc_photo_picker_video_restriction = R.string.bc_photo_picker_video_restriction;
    public final static int bc_plus_follow = R.string.bc_plus_follow;
    /**
     * Post cancel is a single id ahead of the comment block.
     */
    public final static int bc_post_cancel = R.string.bc_post_cancel;
    /**
     * The post comment block runs 31 ids through bc_post_comment_you_blocked_toast; menu_ has six
     * ids and report_ six, including coprright as spelled.
     */
    public final static int bc_post_comment = R.string.bc_post_comment;
    public final static int bc_post_comment_blocked_you_toast = R.string.bc_post_comment_blocked_you_toast;
    public final static int bc_post_comment_btn = R.string.bc_post_comment_btn;
    public final static int bc_post_comment_delete_confirm_text = R.string.bc_post_comment_delete_confirm_text;
    public final static int bc_post_comment_hint = R.string.bc_post_comment_hint;
    public final static int bc_post_comment_last_comment = R.string.bc_post_comment_last_comment;
    public final static int bc_post_comment_like = R.string.bc_post_comment_like;
    public final static int bc_post_comment_menu_cancel = R.string.bc_post_comment_menu_cancel;
    public final static int bc_post_comment_menu_copy = R.string.bc_post_comment_menu_copy;
    public final static int bc_post_comment_menu_delete = R.string.bc_post_comment_menu_delete;
    public final static int bc_post_comment_menu_edit = R.string.bc_post_comment_menu_edit;
    public final static int bc_post_comment_menu_report = R.string.bc_post_comment_menu_report;
    public final static int bc_post_comment_menu_update = R.string.bc_post_comment_menu_update;
    /**
     * Reply has three ids, reply, reply_hint and reply_title, each a separate resource.
     */
    public final static int bc_post_comment_reply = R.string.bc_post_comment_reply;
    public final static int bc_post_comment_reply_hint = R.string.bc_post_comment_reply_hint;
    public final static int bc_post_comment_reply_title = R.string.bc_post_comment_reply_title;
    public final static int bc_post_comment_report_confirm = R.string.bc_post_comment_report_confirm;
    public final static int bc_post_comment_report_coprright = R.string.bc_post_comment_report_coprright;
    public final static int bc_post_comment_report_harassment = R.string.bc_post_comment_report_harassment;
    public final static int bc_post_comment_report_other = R.string.bc_post_comment_report_other;
    public final static int bc_post_comment_report_sex = R.string.bc_post_comment_report_sex;
    public final static int bc_post_comment_report_title = R.string.bc_post_comment_report_title;
    /**
     * See all comments and see more comments are two distinct ids.
     */
    public final static int bc_post_comment_see_all_comments = R.string.bc_post_comment_see_all_comments;
    public final static int bc_post_comment_see_more_comments = R.string.bc_post_comment_see_more_comments;
    public final static int bc_post_comment_someone_replied = R.string.bc_post_comment_someone_replied;
    /**
     * The temporarily blocked description and title form a pair.
     */
    public final static int bc_post_comment_temporarily_blocked_description = R.string.bc_post_comment_temporarily_blocked_description;
    public final static int bc_post_comment_temporarily_blocked_title = R.string.bc_post_comment_temporarily_blocked_title;
    public final static int bc_post_comment_title = R.string.bc_post_comment_title;
    public final static int bc_post_comment_unlike = R.string.bc_post_comment_unlike;
    public final static int bc_post_comment_upgrade = R.string.bc_post_comment_upgrade;
    public final static int bc_post_comment_you_blocked_toast = R.string.bc_post_comment_you_blocked_toast;
    /**
     * Post delete and its confirm text id are separate from bc_post_comment_delete_confirm_text.
     */
    public final static int bc_post_delete = R.string.bc_post_delete;
    public final static int bc_post_delete_confirm_text = R.string.bc_post_delete_confirm_text;
    /**
     * Five live remind-me ids; cancel_remind_me_message and its _ex variant are separate
     * resources.
     */
    public final static int bc_post_dialog_live_cancel_remind_me_message = R.string.bc_post_dialog_live_cancel_remind_me_message;
    public final static int bc_post_dialog_live_cancel_remind_me_message_ex = R.string.bc_post_dialog_live_cancel_remind_me_message_ex;
    public final static int bc_post_dialog_live_remind_me_message = R.string.bc_post_dialog_live_remind_me_message;
    public final static int bc_post_dialog_live_remind_me_message_desc = R.string.bc_post_dialog_live_remind_me_message_desc;
    public final static int bc_post_dialog_live_remind_me_message_title = R.string.bc_post_dialog_live_remind_me_message_title;
    public final static int bc_post_edit = R.string.bc_post_edit;
    public final static int bc_post_info_title = R.string.bc_post_info_title;
    public final static int bc_post_like = R.string.bc_post_like;
    /**
     * Block and unblock each have four ids, the bare one plus _btn, _msg and _toast; a change to
     * the block wording needs the matching unblock id edited by hand if the two must stay
     * parallel.
     */
    public final static int bc_post_more_menu_block = R.string.bc_post_more_menu_block;
    public final static int bc_post_more_menu_block_btn = R.string.bc_post_more_menu_block_btn;
    public final static int bc_post_more_menu_block_msg = R.string.bc_post_more_menu_block_msg;
    public final static int bc_post_more_menu_block_toast = R.string.bc_post_more_menu_block_toast;
    public final static int bc_post_more_menu_unblock = R.string.bc_post_more_menu_unblock;
    public final static int bc_post_more_menu_unblock_btn = R.string.bc_post_more_menu_unblock_btn;
    public final static int bc_post_more_menu_unblock_msg = R.string.bc_post_more_menu_unblock_msg;
    public final static int bc_post_more_menu_unblock_toast = R.string.bc_post_more_menu_unblock_toast;
    /**
     * Post misc ids from not_exist through visit_btn; used_look and used_look_nail are separate,
     * as are via and via_with_app.
     */
    public final static int bc_post_not_exist = R.string.bc_post_not_exist;
    public final static int bc_post_products_in_look = R.string.bc_post_products_in_look;
    public final static int bc_post_related_posts = R.string.bc_post_related_posts;
    public final static int bc_post_steps = R.string.bc_post_steps;
    public final static int bc_post_used_look = R.string.bc_post_used_look;
    public final static int bc_post_used_look_nail = R.string.bc_post_used_look_nail;
    public final static int bc_post_via = R.string.bc_post_via;
    public final static int bc_post_via_with_app = R.string.bc_post_via_with_app;
    public final static int bc_post_visit_btn = R.string.bc_post_visit_btn;
    /**
     * Two single ids placed by alphabet.
     */
    public final static int bc_poweruser_text = R.string.bc_poweruser_text;
    public final static int bc_prem_tag = R.string.bc_prem_tag;
    /**
     * The product block runs through bc_product_try_it_icon; review ids from 866 onward share
     * bc_product_review_ and make up its largest part.
     */
    public final static int bc_product_consultation = R.string.bc_product_consultation;
    public final static int bc_product_info_try_it = R.string.bc_product_info_try_it;
    /**
     * Seven list_sort ids, the bare one and all_brand, all_product, most_tried, new, title and
     * top; then two tried_count ids.
     */
    public final static int bc_product_list_sort = R.string.bc_product_list_sort;
    public final static int bc_product_list_sort_all_brand = R.string.bc_product_list_sort_all_brand;
    public final static int bc_product_list_sort_all_product = R.string.bc_product_list_sort_all_product;
    public final static int bc_product_list_sort_most_tried = R.string.bc_product_list_sort_most_tried;
    public final static int bc_product_list_sort_new = R.string.bc_product_list_sort_new;
    public final static int bc_product_list_sort_title = R.string.bc_product_list_sort_title;
    public final static int bc_product_list_sort_top = R.string.bc_product_list_sort_top;
    public final static int bc_product_list_tried_count = R.string.bc_product_list_tried_count;
    public final static int bc_product_list_tried_count_string = R.string.bc_product_list_tried_count_string;
    public final static int bc_product_location_store = R.string.bc_product_location_store;
    public final static int bc_product_more_info = R.string.bc_product_more_info;
    public final static int bc_product_purchase = R.string.bc_product_purchase;
    /**
     * The review subgroup runs through your_rating; the pure_ ids (apply_pure_desc,
     * apply_pure_title, too_short_pure_desc and too_short_pure_title) are separate from the
     * non-pure ones.
     */
    public final static int bc_product_review = R.string.bc_product_review;
    public final static int bc_product_review_apply_desc = R.string.bc_product_review_apply_desc;
    public final static int bc_product_review_apply_pure_desc = R.string.bc_product_review_apply_pure_desc;
    public final static int bc_product_review_apply_pure_title = R.string.bc_product_review_apply_pure_title;
    public final static int bc_product_review_be_the_first_rating = R.string.bc_product_review_be_the_first_rating;
    public final static int bc_product_review_be_the_first_rating_title = R.string.bc_product_review_be_the_first_rating_title;
    public final static int bc_product_review_button_full = R.string.bc_product_review_button_full;
    public final static int bc_product_review_color_title = R.string.bc_product_review_color_title;
    public final static int bc_product_review_edit_title = R.string.bc_product_review_edit_title;
    /**
     * Four field_ ids, color, content, rating and title, and four hint_ ids after them; none is
     * derived from another.
     */
    public final static int bc_product_review_field_color = R.string.bc_product_review_field_color;
    public final static int bc_product_review_field_content = R.string.bc_product_review_field_content;
    public final static int bc_product_review_field_rating = R.string.bc_product_review_field_rating;
    public final static int bc_product_review_field_title = R.string.bc_product_review_field_title;
    public final static int bc_product_review_hint_character_limit = R.string.bc_product_review_hint_character_limit;
    public final static int bc_product_review_hint_content = R.string.bc_product_review_hint_content;
    public final static int bc_product_review_hint_full = R.string.bc_product_review_hint_full;
    public final static int bc_product_review_hint_optional = R.string.bc_product_review_hint_optional;
    public final static int bc_product_review_index_title = R.string.bc_product_review_index_title;
    public final static int bc_product_review_item_title = R.string.bc_product_review_item_title;
    public final static int bc_product_review_no_rating = R.string.bc_product_review_no_rating;
    public final static int bc_product_review_title = R.string.bc_product_review_title;
    public final static int bc_product_review_too_short_desc = R.string.bc_product_review_too_short_desc;
    public final static int bc_product_review_too_short_pure_desc = R.string.bc_product_review_too_short_pure_desc;
    public final static int bc_product_review_too_short_pure_title = R.string.bc_product_review_too_short_pure_title;
    public final static int bc_product_review_your_rating = R.string.bc_product_review_your_rating;
    /**
     * See more reviews, two title ids and two try_it ids end the product block; try_it and
     * try_it_icon are separate, and bc_product_info_try_it and bc_try_it are two more try-it
     * resources elsewhere.
     */
    public final static int bc_product_see_more_reviews = R.string.bc_product_see_more_reviews;
    public final static int bc_product_title_information = R.string.bc_product_title_information;
    public final static int bc_product_title_user_review = R.string.bc_product_title_user_review;
    public final static int bc_product_try_it = R.string.bc_product_try_it;
    public final static int bc_product_try_it_icon = R.string.bc_product_try_it_icon;
    /**
     * Fourteen products ids: brand, four group_ ids, price, search hint, six tab_ ids and type.
     */
    public final static int bc_products_brand = R.string.bc_products_brand;
    public final static int bc_products_group_brands = R.string.bc_products_group_brands;
    public final static int bc_products_group_just_arrived = R.string.bc_products_group_just_arrived;
    public final static int bc_products_group_most_tried_on = R.string.bc_products_group_most_tried_on;
    public final static int bc_products_group_whats_popular = R.string.bc_products_group_whats_popular;
    public final static int bc_products_price = R.string.bc_products_price;
    public final static int bc_products_search_hint = R.string.bc_products_search_hint;
    public final static int bc_products_tab_brands = R.string.bc_products_tab_brands;
    public final static int bc_products_tab_eyes = R.string.bc_products_tab_eyes;
    public final static int bc_products_tab_face = R.string.bc_products_tab_face;
    public final static int bc_products_tab_hair = R.string.bc_products_tab_hair;
    public final static int bc_products_tab_home = R.string.bc_products_tab_home;
    public final static int bc_products_tab_lips = R.string.bc_products_tab_lips;
    public final static int bc_products_type = R.string.bc_products_type;
    /**
     * The promote block runs from guest through write_posts; benefit_1 and benefit_2 are told
     * apart only by the digit, and each title_ id is its own resource.
     */
    public final static int bc_promote_guest = R.string.bc_promote_guest;
    public final static int bc_promote_register_benefit_1 = R.string.bc_promote_register_benefit_1;
    public final static int bc_promote_register_benefit_2 = R.string.bc_promote_register_benefit_2;
    public final static int bc_promote_register_cloud_backup_subtitle = R.string.bc_promote_register_cloud_backup_subtitle;
    public final static int bc_promote_register_cloud_backup_title = R.string.bc_promote_register_cloud_backup_title;
    public final static int bc_promote_register_cloud_subtitle = R.string.bc_promote_register_cloud_subtitle;
    public final static int bc_promote_register_cloud_title = R.string.bc_promote_register_cloud_title;
    public final static int bc_promote_register_desc_me_ycs = R.string.bc_promote_register_desc_me_ycs;
    public final static int bc_promote_register_discount_subtitle = R.string.bc_promote_register_discount_subtitle;
    public final static int bc_promote_register_discount_title = R.string.bc_promote_register_discount_title;
    public final static int bc_promote_register_gift_subtitle = R.string.bc_promote_register_gift_subtitle;
    public final static int bc_promote_register_gift_title = R.string.bc_promote_register_gift_title;
    public final static int bc_promote_register_mkd_subtitle = R.string.bc_promote_register_mkd_subtitle;
    public final static int bc_promote_register_mkd_title = R.string.bc_promote_register_mkd_title;
    public final static int bc_promote_register_now = R.string.bc_promote_register_now;
    /**
     * The register title and eighteen title_ variants follow; general and general_2 are separate
     * resources.
     */
    public final static int bc_promote_register_title = R.string.bc_promote_register_title;
    public final static int bc_promote_register_title_activity = R.string.bc_promote_register_title_activity;
    public final static int bc_promote_register_title_auto_backup_photos = R.string.bc_promote_register_title_auto_backup_photos;
    public final static int bc_promote_register_title_auto_backup_to_cloud = R.string.bc_promote_register_title_auto_backup_to_cloud;
    public final static int bc_promote_register_title_circle_it = R.string.bc_promote_register_title_circle_it;
    public final static int bc_promote_register_title_comment = R.string.bc_promote_register_title_comment;
    public final static int bc_promote_register_title_follow = R.string.bc_promote_register_title_follow;
    public final static int bc_promote_register_title_free_gift = R.string.bc_promote_register_title_free_gift;
    public final static int bc_promote_register_title_general = R.string.bc_promote_register_title_general;
    public final static int bc_promote_register_title_general_2 = R.string.bc_promote_register_title_general_2;
    public final static int bc_promote_register_title_join_event = R.string.bc_promote_register_title_join_event;
    public final static int bc_promote_register_title_like = R.string.bc_promote_register_title_like;
    public final static int bc_promote_register_title_me = R.string.bc_promote_register_title_me;
    public final static int bc_promote_register_title_me_ycs = R.string.bc_promote_register_title_me_ycs;
    public final static int bc_promote_register_title_messages = R.string.bc_promote_register_title_messages;
    public final static int bc_promote_register_title_remind_me = R.string.bc_promote_register_title_remind_me;
    public final static int bc_promote_register_title_try_look = R.string.bc_promote_register_title_try_look;
    public final static int bc_promote_register_title_upload_look = R.string.bc_promote_register_title_upload_look;
    public final static int bc_promote_register_title_write_posts = R.string.bc_promote_register_title_write_posts;
    /**
     * Promotions and deals is a single id after the promote block.
     */
    public final static int bc_promotions_and_deals = R.string.bc_promotions_and_deals;
    /**
     * Ten recommendation ids from facebook through weibo; followed and followed_plus are separate.
     */
    public final static int bc_recommendation_facebook = R.string.bc_recommendation_facebook;
    public final static int bc_recommendation_feature_star = R.string.bc_recommendation_feature_star;
    public final static int bc_recommendation_followed = R.string.bc_recommendation_followed;
    public final static int bc_recommendation_followed_plus = R.string.bc_recommendation_followed_plus;
    public final static int bc_recommendation_live_caster = R.string.bc_recommendation_live_caster;
    public final static int bc_recommendation_my_follower = R.string.bc_recommendation_my_follower;
    public final static int bc_recommendation_new_user = R.string.bc_recommendation_new_user;
    public final static int bc_recommendation_popular = R.string.bc_recommendation_popular;
    public final static int bc_recommendation_suggestion = R.string.bc_recommendation_suggestion;
    public final static int bc_recommendation_weibo = R.string.bc_recommendation_weibo;
    /**
     * The register block runs through bc_register_weibo_sign_in_failed, 60 ids; a sign_in_failed
     * id exists for four sign-in options, each its own resource.
     */
    public final static int bc_register_banned_failed = R.string.bc_register_banned_failed;
    public final static int bc_register_birthday = R.string.bc_register_birthday;
    public final static int bc_register_change_password_success = R.string.bc_register_change_password_success;
    /**
     * Seven changepassword ids: two desc_, three hint_, save and title.
     */
    public final static int bc_register_changepassword_desc_current = R.string.bc_register_changepassword_desc_current;
    public final static int bc_register_changepassword_desc_new = R.string.bc_register_changepassword_desc_new;
    public final static int bc_register_changepassword_hint_confirm = R.string.bc_register_changepassword_hint_confirm;
    public final static int bc_register_changepassword_hint_current = R.string.bc_register_changepassword_hint_current;
    public final static int bc_register_changepassword_hint_new = R.string.bc_register_changepassword_hint_new;
    public final static int bc_register_changepassword_save = R.string.bc_register_changepassword_save;
    public final static int bc_register_changepassword_title = R.string.bc_register_changepassword_title;
    public final static int bc_register_desc_sign_up = R.string.bc_register_desc_sign_up;
    /**
     * Fourteen error ids from account_be_registered_before through wait_validate_fail;
     * invalid_email and invalid_email_format are separate, as are invalid_password and
     * invalid_password_format.
     */
    public final static int bc_register_error_account_be_registered_before = R.string.bc_register_error_account_be_registered_before;
    public final static int bc_register_error_account_info = R.string.bc_register_error_account_info;
    public final static int bc_register_error_invalid_email = R.string.bc_register_error_invalid_email;
    public final static int bc_register_error_invalid_email_format = R.string.bc_register_error_invalid_email_format;
    public final static int bc_register_error_invalid_locale = R.string.bc_register_error_invalid_locale;
    public final static int bc_register_error_invalid_oldpassword = R.string.bc_register_error_invalid_oldpassword;
    public final static int bc_register_error_invalid_password = R.string.bc_register_error_invalid_password;
    public final static int bc_register_error_invalid_password_format = R.string.bc_register_error_invalid_password_format;
    public final static int bc_register_error_network_unavailabe = R.string.bc_register_error_network_unavailabe;
    public final static int bc_register_error_not_match_password = R.string.bc_register_error_not_match_password;
    public final static int bc_register_error_same_password = R.string.bc_register_error_same_password;
    public final static int bc_register_error_server_error = R.string.bc_register_error_server_error;
    public final static int bc_register_error_unknown_error = R.string.bc_register_error_unknown_error;
    public final static int bc_register_error_wait_validate_fail = R.string.bc_register_error_wait_validate_fail;
    public final static int bc_register_facebook_sign_in_failed = R.string.bc_register_facebook_sign_in_failed;
    public final static int bc_register_fb = R.string.bc_register_fb;
    /**
     * Six forgetpassword ids; each message stands alone.
     */
    public final static int bc_register_forgetpassword_alert_message = R.string.bc_register_forgetpassword_alert_message;
    public final static int bc_register_forgetpassword_desc = R.string.bc_register_forgetpassword_desc;
    public final static int bc_register_forgetpassword_invalid_account = R.string.bc_register_forgetpassword_invalid_account;
    public final static int bc_register_forgetpassword_send_email = R.string.bc_register_forgetpassword_send_email;
    public final static int bc_register_forgetpassword_server_unavailable = R.string.bc_register_forgetpassword_server_unavailable;
    public final static int bc_register_forgetpassword_title = R.string.bc_register_forgetpassword_title;
    /**
     * Id, password and password_no_limit hint ids; the last two are separate resources.
     */
    public final static int bc_register_id_hint = R.string.bc_register_id_hint;
    public final static int bc_register_in_second = R.string.bc_register_in_second;
    public final static int bc_register_link_forgetpassword = R.string.bc_register_link_forgetpassword;
    public final static int bc_register_link_sign_in = R.string.bc_register_link_sign_in;
    public final static int bc_register_link_sign_up = R.string.bc_register_link_sign_up;
    public final static int bc_register_message = R.string.bc_register_message;
    public final static int bc_register_more = R.string.bc_register_more;
    public final static int bc_register_or = R.string.bc_register_or;
    public final static int bc_register_password_hint = R.string.bc_register_password_hint;
    public final static int bc_register_password_hint_no_limit = R.string.bc_register_password_hint_no_limit;
    public final static int bc_register_qq = R.string.bc_register_qq;
    public final static int bc_register_recommend_following_desc = R.string.bc_register_recommend_following_desc;
    public final static int bc_register_recommend_following_title = R.string.bc_register_recommend_following_title;
    public final static int bc_register_sign_in = R.string.bc_register_sign_in;
    public final static int bc_register_sign_in_success = R.string.bc_register_sign_in_success;
    public final static int bc_register_sign_up = R.string.bc_register_sign_up;
    public final static int bc_register_title = R.string.bc_register_title;
    public final static int bc_register_title_login = R.string.bc_register_title_login;
    public final static int bc_register_twitter = R.string.bc_register_twitter;
    public final static int bc_register_twitter_sign_in_failed = R.string.bc_register_twitter_sign_in_failed;
    /**
     * Three verified ids, continue, desc and title.
     */
    public final static int bc_register_verified_continue = R.string.bc_register_verified_continue;
    public final static int bc_register_verified_desc = R.string.bc_register_verified_desc;
    public final static int bc_register_verified_title = R.string.bc_register_verified_title;
    public final static int bc_register_wechat = R.string.bc_register_wechat;
    public final static int bc_register_wechat_sign_in_failed = R.string.bc_register_wechat_sign_in_failed;
    public final static int bc_register_weibo = R.string.bc_register_weibo;
    public final static int bc_register_weibo_sign_in_failed = R.string.bc_register_weibo_sign_in_failed;
    /**
     * Remind desc and remind me sit here by alphabet.
     */
    public final static int bc_remind_desc = R.string.bc_remind_desc;
    public final static int bc_remind_me = R.string.bc_remind_me;
    /**
     * Three scheme ids, bc_scheme, bc_scheme2 and bc_scheme_ybc; the digit and suffix are part of
     * the names.
     */
    public final static int bc_scheme = R.string.bc_scheme;
    public final static int bc_scheme2 = R.string.bc_scheme2;
    public final static int bc_scheme_ybc = R.string.bc_scheme_ybc;
    /**
     * The search block runs 28 ids; header, hint, suggestions and tab each come in circles, looks,
     * people and posts forms, with extra header ids for category, review and trending.
     */
    public final static int bc_search_clear = R.string.bc_search_clear;
    public final static int bc_search_empty_message = R.string.bc_search_empty_message;
    public final static int bc_search_header_category = R.string.bc_search_header_category;
    public final static int bc_search_header_recent_circles = R.string.bc_search_header_recent_circles;
    public final static int bc_search_header_recent_looks = R.string.bc_search_header_recent_looks;
    public final static int bc_search_header_recent_people = R.string.bc_search_header_recent_people;
    public final static int bc_search_header_recent_posts = R.string.bc_search_header_recent_posts;
    public final static int bc_search_header_review = R.string.bc_search_header_review;
    public final static int bc_search_header_trending = R.string.bc_search_header_trending;
    public final static int bc_search_hint = R.string.bc_search_hint;
    public final static int bc_search_hint_circles = R.string.bc_search_hint_circles;
    public final static int bc_search_hint_looks = R.string.bc_search_hint_looks;
    public final static int bc_search_hint_people = R.string.bc_search_hint_people;
    public final static int bc_search_hint_posts = R.string.bc_search_hint_posts;
    public final static int bc_search_recommend_desc = R.string.bc_search_recommend_desc;
    public final static int bc_search_recommend_title = R.string.bc_search_recommend_title;
    /**
     * The two desciption ids are referenced exactly as spelled, separate from the suggestions ids
     * after them.
     */
    public final static int bc_search_suggestion_desciption_circle_creator = R.string.bc_search_suggestion_desciption_circle_creator;
    public final static int bc_search_suggestion_desciption_separator = R.string.bc_search_suggestion_desciption_separator;
    public final static int bc_search_suggestions_circles = R.string.bc_search_suggestions_circles;
    public final static int bc_search_suggestions_looks = R.string.bc_search_suggestions_looks;
    public final static int bc_search_suggestions_people = R.string.bc_search_suggestions_people;
    public final static int bc_search_suggestions_posts = R.string.bc_search_suggestions_posts;
    public final static int bc_search_tab_circles = R.string.bc_search_tab_circles;
    public final static int bc_search_tab_looks = R.string.bc_search_tab_looks;
    public final static int bc_search_tab_people = R.string.bc_search_tab_people;
    public final static int bc_search_tab_posts = R.string.bc_search_tab_posts;
    public final static int bc_search_tap_to_send = R.string.bc_search_tap_to_send;
    public final static int bc_search_trending_tag = R.string.bc_search_trending_tag;
    /**
     * See all and see all under line are two distinct ids; bc_top_bar_see_all_btn is a third.
     */
    public final static int bc_see_all = R.string.bc_see_all;
    public final static int bc_see_all_under_line = R.string.bc_see_all_under_line;
    /**
     * Send email fail and server connect fail are single ids.
     */
    public final static int bc_send_email_fail = R.string.bc_send_email_fail;
    public final static int bc_server_connect_fail = R.string.bc_server_connect_fail;
    /**
     * Fifteen setting ids through video_backup; cloud_album_ covers eight, when_backup_all and
     * when_backup_wifi among them, and cloud_usage_info has a _checking twin.
     */
    public final static int bc_setting_backup_to_cloud = R.string.bc_setting_backup_to_cloud;
    public final static int bc_setting_backup_to_cloud_album_instructions = R.string.bc_setting_backup_to_cloud_album_instructions;
    public final static int bc_setting_cloud_album_free_storage_used = R.string.bc_setting_cloud_album_free_storage_used;
    public final static int bc_setting_cloud_album_instructions = R.string.bc_setting_cloud_album_instructions;
    public final static int bc_setting_cloud_album_option = R.string.bc_setting_cloud_album_option;
    public final static int bc_setting_cloud_album_title = R.string.bc_setting_cloud_album_title;
    public final static int bc_setting_cloud_album_usage = R.string.bc_setting_cloud_album_usage;
    public final static int bc_setting_cloud_album_when_backup = R.string.bc_setting_cloud_album_when_backup;
    public final static int bc_setting_cloud_album_when_backup_all = R.string.bc_setting_cloud_album_when_backup_all;
    public final static int bc_setting_cloud_album_when_backup_wifi = R.string.bc_setting_cloud_album_when_backup_wifi;
    public final static int bc_setting_cloud_usage_info = R.string.bc_setting_cloud_usage_info;
    public final static int bc_setting_cloud_usage_info_checking = R.string.bc_setting_cloud_usage_info_checking;
    public final static int bc_setting_photo_backup = R.string.bc_setting_photo_backup;
    public final static int bc_setting_video_autoplay = R.string.bc_setting_video_autoplay;
    public final static int bc_setting_video_backup = R.string.bc_setting_video_backup;
    /**
     * The share block runs 39 ids through bc_sharein_success; the share_to_ ids name destinations,
     * each a separate resource, and sharein ids sort after share_ ids because "sharei" follows
     * "share_".
     */
    public final static int bc_share_fail = R.string.bc_share_fail;
    public final static int bc_share_in_all_circles = R.string.bc_share_in_all_circles;
    public final static int bc_share_in_pick_a_circle = R.string.bc_share_in_pick_a_circle;
    public final static int bc_share_in_repost_alert = R.string.bc_share_in_repost_alert;
    public final static int bc_share_invite_friend = R.string.bc_share_invite_friend;
    public final static int bc_share_invite_friend_desc = R.string.bc_share_invite_friend_desc;
    public final static int bc_share_link_copied = R.string.bc_share_link_copied;
    public final static int bc_share_media_message = R.string.bc_share_media_message;
    public final static int bc_share_media_post = R.string.bc_share_media_post;
    public final static int bc_share_more_option = R.string.bc_share_more_option;
    public final static int bc_share_more_option_title = R.string.bc_share_more_option_title;
    public final static int bc_share_profile_to_title = R.string.bc_share_profile_to_title;
    public final static int bc_share_success = R.string.bc_share_success;
    public final static int bc_share_to = R.string.bc_share_to;
    /**
     * Five share-to-messages ids, including _desc_new and _title_new variants kept apart from desc
     * and title.
     */
    public final static int bc_share_to_bc_messages = R.string.bc_share_to_bc_messages;
    public final static int bc_share_to_bc_messages_desc = R.string.bc_share_to_bc_messages_desc;
    public final static int bc_share_to_bc_messages_desc_new = R.string.bc_share_to_bc_messages_desc_new;
    public final static int bc_share_to_bc_messages_title = R.string.bc_share_to_bc_messages_title;
    public final static int bc_share_to_bc_messages_title_new = R.string.bc_share_to_bc_messages_title_new;
    public final static int bc_share_to_email = R.string.bc_share_to_email;
    public final static int bc_share_to_fb = R.string.bc_share_to_fb;
    public final static int bc_share_to_instagram = R.string.bc_share_to_instagram;
    public final static int bc_share_to_instagram_story = R.string.bc_share_to_instagram_story;
    public final static int bc_share_to_message = R.string.bc_share_to_message;
    public final static int bc_share_to_redbook = R.string.bc_share_to_redbook;
    public final static int bc_share_to_snapchat = R.string.bc_share_to_snapchat;
    public final static int bc_share_to_tiktok = R.string.bc_share_to_tiktok;
    public final static int bc_share_to_tiktok_cn = R.string.bc_share_to_tiktok_cn;
    public final static int bc_share_to_title = R.string.bc_share_to_title;
    public final static int bc_share_to_twitter = R.string.bc_share_to_twitter;
    public final static int bc_share_to_wechat = R.string.bc_share_to_wechat;
    public final static int bc_share_to_wechat_moments = R.string.bc_share_to_wechat_moments;
    public final static int bc_share_to_weibo = R.string.bc_share_to_weibo;
    public final static int bc_share_your_look = R.string.bc_share_your_look;
    public final static int bc_sharein_circle_pick_circle = R.string.bc_sharein_circle_pick_circle;
    public final static int bc_sharein_creation_dialog_title = R.string.bc_sharein_creation_dialog_title;
    public final static int bc_sharein_dialog_title = R.string.bc_sharein_dialog_title;
    public final static int bc_sharein_message_no_photo = R.string.bc_sharein_message_no_photo;
    public final static int bc_sharein_success = R.string.bc_sharein_success;
    /**
     * Four short time ids, day, hour, min and week, paralleled by four u_short_time_ ids near the
     * end; the two sets are separate resources.
     */
    public final static int bc_short_time_day = R.string.bc_short_time_day;
    public final static int bc_short_time_hour = R.string.bc_short_time_hour;
    public final static int bc_short_time_min = R.string.bc_short_time_min;
    public final static int bc_short_time_week = R.string.bc_short_time_week;
    /**
     * Three smart banner ids, appname, download and title.
     */
    public final static int bc_smart_banner_appname = R.string.bc_smart_banner_appname;
    public final static int bc_smart_banner_download = R.string.bc_smart_banner_download;
    public final static int bc_smart_banner_title = R.string.bc_smart_banner_title;
    /**
     * Smart tags through circled_to are single ids placed by alphabet.
     */
    public final static int bc_smart_tags = R.string.bc_smart_tags;
    public final static int bc_suggestion_follow_title = R.string.bc_suggestion_follow_title;
    public final static int bc_suggestions_for_you = R.string.bc_suggestions_for_you;
    public final static int bc_take_a_photo_btn = R.string.bc_take_a_photo_btn;
    public final static int bc_take_a_photo_desc = R.string.bc_take_a_photo_desc;
    public final static int bc_tap_to_retry = R.string.bc_tap_to_retry;
    public final static int bc_toast_circled_to = R.string.bc_toast_circled_to;
    /**
     * Ten top bar button ids from cancel through voted; vote and voted are separate.
     */
    public final static int bc_top_bar_cancel_btn = R.string.bc_top_bar_cancel_btn;
    public final static int bc_top_bar_done_btn = R.string.bc_top_bar_done_btn;
    public final static int bc_top_bar_edit_btn = R.string.bc_top_bar_edit_btn;
    public final static int bc_top_bar_more_how_tos_btn = R.string.bc_top_bar_more_how_tos_btn;
    public final static int bc_top_bar_post_btn = R.string.bc_top_bar_post_btn;
    public final static int bc_top_bar_save_btn = R.string.bc_top_bar_save_btn;
    public final static int bc_top_bar_see_all_btn = R.string.bc_top_bar_see_all_btn;
    public final static int bc_top_bar_submit_btn = R.string.bc_top_bar_submit_btn;
    public final static int bc_top_bar_vote_btn = R.string.bc_top_bar_vote_btn;
    public final static int bc_top_bar_voted_btn = R.string.bc_top_bar_voted_btn;
    /**
     * Training live title and try it are single ids.
     */
    public final static int bc_training_live_title = R.string.bc_training_live_title;
    public final static int bc_try_it = R.string.bc_try_it;
    /**
     * Six tutorial content ids numbered 1 to 6; nothing here maps an index to a field, so callers
     * pick each numbered field directly.
     */
    public final static int bc_tutorial_content_1 = R.string.bc_tutorial_content_1;
    public final static int bc_tutorial_content_2 = R.string.bc_tutorial_content_2;
    public final static int bc_tutorial_content_3 = R.string.bc_tutorial_content_3;
    public final static int bc_tutorial_content_4 = R.string.bc_tutorial_content_4;
    public final static int bc_tutorial_content_5 = R.string.bc_tutorial_content_5;
    public final static int bc_tutorial_content_6 = R.string.bc_tutorial_content_6;
    /**
     * Explore now, two hint ids and the title end the tutorial group.
     */
    public final static int bc_tutorial_explore_now = R.string.bc_tutorial_explore_now;
    public final static int bc_tutorial_long_press_hint = R.string.bc_tutorial_long_press_hint;
    public final static int bc_tutorial_share_in_hint = R.string.bc_tutorial_share_in_hint;
    public final static int bc_tutorial_title = R.string.bc_tutorial_title;
    /**
     * Five unfollow ids: button, confirm, fail, success and title.
     */
    public final static int bc_unfollow_button = R.string.bc_unfollow_button;
    public final static int bc_unfollow_confirm = R.string.bc_unfollow_confirm;
    public final static int bc_unfollow_fail = R.string.bc_unfollow_fail;
    public final static int bc_unfollow_success = R.string.bc_unfollow_success;
    public final static int bc_unfollow_title = R.string.bc_unfollow_title;
    /**
     * Two uploading photos ids, the second for failure.
     */
    public final static int bc_uploading_photos_desc = R.string.bc_uploading_photos_desc;
    public final static int bc_uploading_photos_fail_desc = R.string.bc_uploading_photos_fail_desc;
    /**
     * Three url ids; each holds a resource id, not an address, so the address text must be read
     * through the resources.
     */
    public final static int bc_url_live_coin_faq = R.string.bc_url_live_coin_faq;
    public final static int bc_url_privacy_policy = R.string.bc_url_privacy_policy;
    public final static int bc_url_terms_of_service = R.string.bc_url_terms_of_service;
    /**
     * The user block runs from about_title through log_out_title_description; delete_ has five ids
     * and log_ five.
     */
    public final static int bc_user_about_title = R.string.bc_user_about_title;
    public final static int bc_user_circle_delete_fail = R.string.bc_user_circle_delete_fail;
    public final static int bc_user_delete_account = R.string.bc_user_delete_account;
    public final static int bc_user_delete_user = R.string.bc_user_delete_user;
    public final static int bc_user_delete_user_btn = R.string.bc_user_delete_user_btn;
    public final static int bc_user_delete_user_description = R.string.bc_user_delete_user_description;
    public final static int bc_user_delete_user_fail = R.string.bc_user_delete_user_fail;
    public final static int bc_user_edit_about_hint = R.string.bc_user_edit_about_hint;
    public final static int bc_user_edit_about_only_title = R.string.bc_user_edit_about_only_title;
    public final static int bc_user_edit_about_title = R.string.bc_user_edit_about_title;
    public final static int bc_user_edit_birthday_title = R.string.bc_user_edit_birthday_title;
    public final static int bc_user_edit_cannot_go_back_message = R.string.bc_user_edit_cannot_go_back_message;
    public final static int bc_user_edit_confirm_locale_change = R.string.bc_user_edit_confirm_locale_change;
    /**
     * Display name and displayname title ids are two different resources despite the
     * near-identical names; choosing one never reads the other.
     */
    public final static int bc_user_edit_display_name_title = R.string.bc_user_edit_display_name_title;
    public final static int bc_user_edit_displayname_title = R.string.bc_user_edit_displayname_title;
    public final static int bc_user_edit_gender_title = R.string.bc_user_edit_gender_title;
    public final static int bc_user_edit_userid_title = R.string.bc_user_edit_userid_title;
    public final static int bc_user_edit_userid_top_title = R.string.bc_user_edit_userid_top_title;
    public final static int bc_user_edit_website_title = R.string.bc_user_edit_website_title;
    public final static int bc_user_general_title = R.string.bc_user_general_title;
    public final static int bc_user_invite_friend = R.string.bc_user_invite_friend;
    public final static int bc_user_log_in_description = R.string.bc_user_log_in_description;
    public final static int bc_user_log_out = R.string.bc_user_log_out;
    public final static int bc_user_log_out_btn = R.string.bc_user_log_out_btn;
    public final static int bc_user_log_out_fail = R.string.bc_user_log_out_fail;
    public final static int bc_user_log_out_title_description = R.string.bc_user_log_out_title_description;
    /**
     * The user profile block runs 61 ids through web_url_warning_message; user_id and userid are
     * separate resources, as are the four _warning_message ids for birthday, display name, gender
     * and userid.
     */
    public final static int bc_user_profile_about_me = R.string.bc_user_profile_about_me;
    public final static int bc_user_profile_accountsource = R.string.bc_user_profile_accountsource;
    public final static int bc_user_profile_acne_data_sharing = R.string.bc_user_profile_acne_data_sharing;
    public final static int bc_user_profile_acne_share_data_question = R.string.bc_user_profile_acne_share_data_question;
    public final static int bc_user_profile_apnstoken = R.string.bc_user_profile_apnstoken;
    public final static int bc_user_profile_avatarurl = R.string.bc_user_profile_avatarurl;
    public final static int bc_user_profile_beauty_profile = R.string.bc_user_profile_beauty_profile;
    public final static int bc_user_profile_birthday_name_warning_message = R.string.bc_user_profile_birthday_name_warning_message;
    /**
     * Five block_age ids: btn, message, message_btn, subtitle and title.
     */
    public final static int bc_user_profile_block_age_btn = R.string.bc_user_profile_block_age_btn;
    public final static int bc_user_profile_block_age_message = R.string.bc_user_profile_block_age_message;
    public final static int bc_user_profile_block_age_message_btn = R.string.bc_user_profile_block_age_message_btn;
    public final static int bc_user_profile_block_age_subtitle = R.string.bc_user_profile_block_age_subtitle;
    public final static int bc_user_profile_block_age_title = R.string.bc_user_profile_block_age_title;
    public final static int bc_user_profile_change_password = R.string.bc_user_profile_change_password;
    public final static int bc_user_profile_change_webserver_fail = R.string.bc_user_profile_change_webserver_fail;
    public final static int bc_user_profile_change_webserver_success = R.string.bc_user_profile_change_webserver_success;
    public final static int bc_user_profile_clear_cache = R.string.bc_user_profile_clear_cache;
    public final static int bc_user_profile_country = R.string.bc_user_profile_country;
    public final static int bc_user_profile_coverurl = R.string.bc_user_profile_coverurl;
    public final static int bc_user_profile_current_version = R.string.bc_user_profile_current_version;
    public final static int bc_user_profile_deviceid = R.string.bc_user_profile_deviceid;
    public final static int bc_user_profile_display_name_hint = R.string.bc_user_profile_display_name_hint;
    public final static int bc_user_profile_display_name_invalid = R.string.bc_user_profile_display_name_invalid;
    public final static int bc_user_profile_display_name_warning_message = R.string.bc_user_profile_display_name_warning_message;
    public final static int bc_user_profile_email = R.string.bc_user_profile_email;
    /**
     * Eleven email ids from email_sent through verify_title; verify_btn and verify_btn_short are
     * separate.
     */
    public final static int bc_user_profile_email_email_sent = R.string.bc_user_profile_email_email_sent;
    public final static int bc_user_profile_email_subscriptions = R.string.bc_user_profile_email_subscriptions;
    public final static int bc_user_profile_email_subscriptions_description = R.string.bc_user_profile_email_subscriptions_description;
    public final static int bc_user_profile_email_try_again_later = R.string.bc_user_profile_email_try_again_later;
    public final static int bc_user_profile_email_verify = R.string.bc_user_profile_email_verify;
    public final static int bc_user_profile_email_verify_btn = R.string.bc_user_profile_email_verify_btn;
    public final static int bc_user_profile_email_verify_btn_short = R.string.bc_user_profile_email_verify_btn_short;
    public final static int bc_user_profile_email_verify_fail = R.string.bc_user_profile_email_verify_fail;
    public final static int bc_user_profile_email_verify_hint_description = R.string.bc_user_profile_email_verify_hint_description;
    public final static int bc_user_profile_email_verify_hint_title = R.string.bc_user_profile_email_verify_hint_title;
    public final static int bc_user_profile_email_verify_subtitle = R.string.bc_user_profile_email_verify_subtitle;
    public final static int bc_user_profile_email_verify_title = R.string.bc_user_profile_email_verify_title;
    public final static int bc_user_profile_feedback = R.string.bc_user_profile_feedback;
    public final static int bc_user_profile_gender_name_warning_message = R.string.bc_user_profile_gender_name_warning_message;
    public final static int bc_user_profile_lastmodify = R.string.bc_user_profile_lastmodify;
    public final static int bc_user_profile_latest_version = R.string.bc_user_profile_latest_version;
    public final static int bc_user_profile_other_country = R.string.bc_user_profile_other_country;
    public final static int bc_user_profile_privacy = R.string.bc_user_profile_privacy;
    public final static int bc_user_profile_push_notifications = R.string.bc_user_profile_push_notifications;
    public final static int bc_user_profile_send_latest_log = R.string.bc_user_profile_send_latest_log;
    public final static int bc_user_profile_terms = R.string.bc_user_profile_terms;
    public final static int bc_user_profile_title = R.string.bc_user_profile_title;
    public final static int bc_user_profile_user_id = R.string.bc_user_profile_user_id;
    public final static int bc_user_profile_userid = R.string.bc_user_profile_userid;
    public final static int bc_user_profile_userid_copy_hint = R.string.bc_user_profile_userid_copy_hint;
    /**
     * Seven userid hint ids: bare, available, choose, invalid_format, invalid_length, is_taken and
     * need_english_character.
     */
    public final static int bc_user_profile_userid_hint = R.string.bc_user_profile_userid_hint;
    public final static int bc_user_profile_userid_hint_available = R.string.bc_user_profile_userid_hint_available;
    public final static int bc_user_profile_userid_hint_choose = R.string.bc_user_profile_userid_hint_choose;
    public final static int bc_user_profile_userid_hint_invalid_format = R.string.bc_user_profile_userid_hint_invalid_format;
    public final static int bc_user_profile_userid_hint_invalid_length = R.string.bc_user_profile_userid_hint_invalid_length;
    public final static int bc_user_profile_userid_hint_is_taken = R.string.bc_user_profile_userid_hint_is_taken;
    public final static int bc_user_profile_userid_hint_need_english_character = R.string.bc_user_profile_userid_hint_need_english_character;
    public final static int bc_user_profile_userid_name_warning_message = R.string.bc_user_profile_userid_name_warning_message;
    public final static int bc_user_profile_usertoken = R.string.bc_user_profile_usertoken;
    public final static int bc_user_profile_usertype = R.string.bc_user_profile_usertype;
    public final static int bc_user_profile_web_url_warning_message = R.string.bc_user_profile_web_url_warning_message;
    /**
     * Four user ids placed by alphabet after the profile block.
     */
    public final static int bc_user_server = R.string.bc_user_server;
    public final static int bc_user_setting_title = R.string.bc_user_setting_title;
    public final static int bc_user_user_does_not_exist = R.string.bc_user_user_does_not_exist;
    public final static int bc_user_website_hint = R.string.bc_user_website_hint;
    /**
     * Eleven userinfo ids; address, email, mobile and name each have a _hint twin, while product,
     * shop and store have none.
     */
    public final static int bc_userinfo_address = R.string.bc_userinfo_address;
    public final static int bc_userinfo_address_hint = R.string.bc_userinfo_address_hint;
    public final static int bc_userinfo_email = R.string.bc_userinfo_email;
    public final static int bc_userinfo_email_hint = R.string.bc_userinfo_email_hint;
    public final static int bc_userinfo_mobile = R.string.bc_userinfo_mobile;
    public final static int bc_userinfo_mobile_hint = R.string.bc_userinfo_mobile_hint;
    public final static int bc_userinfo_name = R.string.bc_userinfo_name;
    public final static int bc_userinfo_name_hint = R.string.bc_userinfo_name_hint;
    public final static int bc_userinfo_product = R.string.bc_userinfo_product;
    public final static int bc_userinfo_shop = R.string.bc_userinfo_shop;
    public final static int bc_userinfo_store = R.string.bc_userinfo_store;
    /**
     * bc_value_zero holds whatever id the build gave that resource, not the number 0; like
     * bc_value_none, it has to be resolved through the resources to get its text.
     */
    public final static int bc_value_none = R.string.bc_value_none;
    public final static int bc_value_zero = R.string.bc_value_zero;
    /**
     * Single ids from the transcode message through the weekly trend newsletter, placed by
     * alphabet.
     */
    public final static int bc_video_transcode_os_too_old = R.string.bc_video_transcode_os_too_old;
    public final static int bc_waiting_text = R.string.bc_waiting_text;
    public final static int bc_was_replay = R.string.bc_was_replay;
    public final static int bc_webview_not_install = R.string.bc_webview_not_install;
    public final static int bc_weekly_picks_title = R.string.bc_weekly_picks_title;
    public final static int bc_weekly_stars_desc = R.string.bc_weekly_stars_desc;
    public final static int bc_weekly_stars_title = R.string.bc_weekly_stars_title;
    public final static int bc_weekly_trend_newsletter = R.string.bc_weekly_trend_newsletter;
    /**
     * Ten welcome ids; eight btn_ ids cover connect, join, login and an existing account, each its
     * own resource.
     */
    public final static int bc_welcome_btn_connect_email = R.string.bc_welcome_btn_connect_email;
    public final static int bc_welcome_btn_connect_fb = R.string.bc_welcome_btn_connect_fb;
    public final static int bc_welcome_btn_connect_wechat = R.string.bc_welcome_btn_connect_wechat;
    public final static int bc_welcome_btn_connect_weibo = R.string.bc_welcome_btn_connect_weibo;
    public final static int bc_welcome_btn_i_have_an_account = R.string.bc_welcome_btn_i_have_an_account;
    public final static int bc_welcome_btn_join = R.string.bc_welcome_btn_join;
    public final static int bc_welcome_btn_login_fb = R.string.bc_welcome_btn_login_fb;
    public final static int bc_welcome_btn_login_weibo = R.string.bc_welcome_btn_login_weibo;
    public final static int bc_welcome_consultation = R.string.bc_welcome_consultation;
    public final static int bc_welcome_me_desc = R.string.bc_welcome_me_desc;
    /**
     * The write post block runs through bc_write_post_title_hint; two write button ids come first,
     * then add_photo and the cancel options spelled as in the create circle group.
     */
    public final static int bc_write_a_circle_btn = R.string.bc_write_a_circle_btn;
    public final static int bc_write_a_post_btn = R.string.bc_write_a_post_btn;
    public final static int bc_write_post_add_photo = R.string.bc_write_post_add_photo;
    public final static int bc_write_post_cancel_desc = R.string.bc_write_post_cancel_desc;
    public final static int bc_write_post_cancel_nagtive_option = R.string.bc_write_post_cancel_nagtive_option;
    public final static int bc_write_post_cancel_postive_option = R.string.bc_write_post_cancel_postive_option;
    public final static int bc_write_post_dialog_title = R.string.bc_write_post_dialog_title;
    public final static int bc_write_post_edit_success = R.string.bc_write_post_edit_success;
    public final static int bc_write_post_field_hint_photo_description = R.string.bc_write_post_field_hint_photo_description;
    public final static int bc_write_post_field_hint_video_description = R.string.bc_write_post_field_hint_video_description;
    public final static int bc_write_post_field_label_title = R.string.bc_write_post_field_label_title;
    /**
     * Thirteen message_ ids from create_post_fail through video_too_short; need_photo and
     * need_photo_for_description are separate.
     */
    public final static int bc_write_post_message_create_post_fail = R.string.bc_write_post_message_create_post_fail;
    public final static int bc_write_post_message_edit_post_fail = R.string.bc_write_post_message_edit_post_fail;
    public final static int bc_write_post_message_must_sign_in = R.string.bc_write_post_message_must_sign_in;
    public final static int bc_write_post_message_need_circle = R.string.bc_write_post_message_need_circle;
    public final static int bc_write_post_message_need_photo = R.string.bc_write_post_message_need_photo;
    public final static int bc_write_post_message_need_photo_for_description = R.string.bc_write_post_message_need_photo_for_description;
    public final static int bc_write_post_message_need_title = R.string.bc_write_post_message_need_title;
    public final static int bc_write_post_message_open_photo_fail = R.string.bc_write_post_message_open_photo_fail;
    public final static int bc_write_post_message_open_video_fail = R.string.bc_write_post_message_open_video_fail;
    public final static int bc_write_post_message_photo_too_small = R.string.bc_write_post_message_photo_too_small;
    public final static int bc_write_post_message_upload_photo_fail = R.string.bc_write_post_message_upload_photo_fail;
    public final static int bc_write_post_message_video_too_long = R.string.bc_write_post_message_video_too_long;
    public final static int bc_write_post_message_video_too_short = R.string.bc_write_post_message_video_too_short;
    public final static int bc_write_post_required = R.string.bc_write_post_required;
    public final static int bc_write_post_success = R.string.bc_write_post_success;
    public final static int bc_write_post_title = R.string.bc_write_post_title;
    public final static int bc_write_post_title_hint = R.string.bc_write_post_title_hint;
    /**
     * Two product review default title ids close the write ids; the post-title one differs by the
     * post_ infix.
     */
    public final static int bc_write_product_review_default_post_title = R.string.bc_write_product_review_default_post_title;
    public final static int bc_write_product_review_default_title = R.string.bc_write_product_review_default_title;
    /**
     * These ids end the bc_ run; you_tab_introduction and you_tab_title pair with the following
     * tab ids higher up.
     */
    public final static int bc_you_cam_apps = R.string.bc_you_cam_apps;
    public final static int bc_you_like_countpattern = R.string.bc_you_like_countpattern;
    public final static int bc_you_tab_introduction = R.string.bc_you_tab_introduction;
    public final static int bc_you_tab_title = R.string.bc_you_tab_title;
    public final static int bc_youtube_video_id_invalid = R.string.bc_youtube_video_id_invalid;
    /**
     * Seven bipa ids: agree, cancel, three numbered descriptions, description_more_info and
     * dialog_title.
     */
    public final static int bipa_agree = R.string.bipa_agree;
    public final static int bipa_cancel = R.string.bipa_cancel;
    public final static int bipa_description_1 = R.string.bipa_description_1;
    public final static int bipa_description_2 = R.string.bipa_description_2;
    public final static int bipa_description_3 = R.string.bipa_description_3;
    public final static int bipa_description_more_info = R.string.bipa_description_more_info;
    public final static int bipa_dialog_title = R.string.bipa_dialog_title;
    /**
     * Bottom sheet behavior is one of the scattered behavior ids placed by alphabet.
     */
    public final static int bottom_sheet_behavior = R.string.bottom_sheet_behavior;
    /**
     * Twenty-one challenge ids through submit_expired; submission_ has seven, including sub1 and
     * sub2 descriptions told apart by the digit.
     */
    public final static int challenge_checkbox_text = R.string.challenge_checkbox_text;
    public final static int challenge_compare_after_text = R.string.challenge_compare_after_text;
    public final static int challenge_compare_before_text = R.string.challenge_compare_before_text;
    public final static int challenge_cross_app_bar_go = R.string.challenge_cross_app_bar_go;
    public final static int challenge_cross_app_bar_text = R.string.challenge_cross_app_bar_text;
    public final static int challenge_photo_picker_topbar = R.string.challenge_photo_picker_topbar;
    public final static int challenge_share_button = R.string.challenge_share_button;
    public final static int challenge_share_description = R.string.challenge_share_description;
    public final static int challenge_share_to_ig = R.string.challenge_share_to_ig;
    public final static int challenge_share_to_wechat = R.string.challenge_share_to_wechat;
    public final static int challenge_sign_in_join = R.string.challenge_sign_in_join;
    public final static int challenge_sign_in_vote = R.string.challenge_sign_in_vote;
    public final static int challenge_skip = R.string.challenge_skip;
    public final static int challenge_submission_description = R.string.challenge_submission_description;
    public final static int challenge_submission_error = R.string.challenge_submission_error;
    public final static int challenge_submission_hint = R.string.challenge_submission_hint;
    public final static int challenge_submission_sub1_description = R.string.challenge_submission_sub1_description;
    public final static int challenge_submission_sub2_description = R.string.challenge_submission_sub2_description;
    public final static int challenge_submission_sub_title = R.string.challenge_submission_sub_title;
    public final static int challenge_submission_submit = R.string.challenge_submission_submit;
    public final static int challenge_submit_expired = R.string.challenge_submit_expired;
    /**
     * The two character counter ids are a content description and a pattern, each a separate
     * resource.
     */
    public final static int character_counter_content_description = R.string.character_counter_content_description;
    public final static int character_counter_pattern = R.string.character_counter_pattern;
    /**
     * Three cloud album notification ids, content, enable_photo_backup and title.
     */
    public final static int cloud_album_notification_content = R.string.cloud_album_notification_content;
    public final static int cloud_album_notification_enable_photo_backup = R.string.cloud_album_notification_enable_photo_backup;
    public final static int cloud_album_notification_title = R.string.cloud_album_notification_title;
    /**
     * Twenty-three entries with the com_ prefix through tooltip_default, including eleven
     * loginview_ and three smart_login_confirmation_ ids; this class adds nothing to them but the
     * field.
     */
    public final static int com_facebook_device_auth_instructions = R.string.com_facebook_device_auth_instructions;
    public final static int com_facebook_image_download_unknown_error = R.string.com_facebook_image_download_unknown_error;
    public final static int com_facebook_internet_permission_error_message = R.string.com_facebook_internet_permission_error_message;
    public final static int com_facebook_internet_permission_error_title = R.string.com_facebook_internet_permission_error_title;
    public final static int com_facebook_like_button_liked = R.string.com_facebook_like_button_liked;
    public final static int com_facebook_like_button_not_liked = R.string.com_facebook_like_button_not_liked;
    public final static int com_facebook_loading = R.string.com_facebook_loading;
    public final static int com_facebook_loginview_cancel_action = R.string.com_facebook_loginview_cancel_action;
    public final static int com_facebook_loginview_log_in_button = R.string.com_facebook_loginview_log_in_button;
    public final static int com_facebook_loginview_log_in_button_continue = R.string.com_facebook_loginview_log_in_button_continue;
    public final static int com_facebook_loginview_log_in_button_long = R.string.com_facebook_loginview_log_in_button_long;
    public final static int com_facebook_loginview_log_out_action = R.string.com_facebook_loginview_log_out_action;
    public final static int com_facebook_loginview_log_out_button = R.string.com_facebook_loginview_log_out_button;
    public final static int com_facebook_loginview_logged_in_as = R.string.com_facebook_loginview_logged_in_as;
    public final static int com_facebook_loginview_logged_in_using_facebook = R.string.com_facebook_loginview_logged_in_using_facebook;
    public final static int com_facebook_send_button_text = R.string.com_facebook_send_button_text;
    public final static int com_facebook_share_button_text = R.string.com_facebook_share_button_text;
    public final static int com_facebook_smart_device_instructions = R.string.com_facebook_smart_device_instructions;
    public final static int com_facebook_smart_device_instructions_or = R.string.com_facebook_smart_device_instructions_or;
    public final static int com_facebook_smart_login_confirmation_cancel = R.string.com_facebook_smart_login_confirmation_cancel;
    public final static int com_facebook_smart_login_confirmation_continue_as = R.string.com_facebook_smart_login_confirmation_continue_as;
    public final static int com_facebook_smart_login_confirmation_title = R.string.com_facebook_smart_login_confirmation_title;
    public final static int com_facebook_tooltip_default = R.string.com_facebook_tooltip_default;
    /**
     * The common_ ids are single entries; natural, no_pattern and original are separate resources.
     */
    public final static int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
    public final static int common_natural = R.string.common_natural;
    public final static int common_no_pattern = R.string.common_no_pattern;
    public final static int common_original = R.string.common_original;
    /**
     * The define_ id sorts apart from the nine library_roundedimageview_ ids further down; all are
     * plain string ids read through R.string.
     */
    public final static int define_roundedimageview = R.string.define_roundedimageview;
    /**
     * Delete cloud album text and its video variant are two separate resources.
     */
    public final static int delete_cloud_album_text = R.string.delete_cloud_album_text;
    public final static int delete_cloud_album_video_text = R.string.delete_cloud_album_video_text;
    /**
     * Three detail_eyebrow_ ids, then 23 details_ ids through skin_whiten; detail_ and details_
     * are different prefixes, so they do not interleave.
     */
    public final static int detail_eyebrow_arch = R.string.detail_eyebrow_arch;
    public final static int detail_eyebrow_shape = R.string.detail_eyebrow_shape;
    public final static int detail_eyebrow_thickness = R.string.detail_eyebrow_thickness;
    public final static int details_background = R.string.details_background;
    public final static int details_complexion = R.string.details_complexion;
    public final static int details_contour_face = R.string.details_contour_face;
    public final static int details_earrings = R.string.details_earrings;
    public final static int details_effects = R.string.details_effects;
    public final static int details_eye_brow = R.string.details_eye_brow;
    public final static int details_eye_contact = R.string.details_eye_contact;
    public final static int details_eye_lashes = R.string.details_eye_lashes;
    public final static int details_eye_lines = R.string.details_eye_lines;
    public final static int details_eye_shadow = R.string.details_eye_shadow;
    public final static int details_eyelid = R.string.details_eyelid;
    public final static int details_eyewear = R.string.details_eyewear;
    public final static int details_face_art = R.string.details_face_art;
    public final static int details_hair = R.string.details_hair;
    public final static int details_hair_band = R.string.details_hair_band;
    public final static int details_hair_color = R.string.details_hair_color;
    public final static int details_hat = R.string.details_hat;
    public final static int details_highlight_face = R.string.details_highlight_face;
    public final static int details_lip_stick = R.string.details_lip_stick;
    public final static int details_look = R.string.details_look;
    public final static int details_necklace = R.string.details_necklace;
    public final static int details_product = R.string.details_product;
    public final static int details_skin_whiten = R.string.details_skin_whiten;
    /**
     * Downloading, exclusive more info and the exo_ ids follow by alphabet; downloading is
     * separate from u_downloading and video_downloading.
     */
    public final static int downloading = R.string.downloading;
    public final static int exclusive_more_info = R.string.exclusive_more_info;
    /**
     * Thirty-two exo_ ids: twelve controls descriptions, six download ids, an item list id and
     * thirteen track ids, each its own resource.
     */
    public final static int exo_controls_fastforward_description = R.string.exo_controls_fastforward_description;
    public final static int exo_controls_fullscreen_description = R.string.exo_controls_fullscreen_description;
    public final static int exo_controls_next_description = R.string.exo_controls_next_description;
    public final static int exo_controls_pause_description = R.string.exo_controls_pause_description;
    public final static int exo_controls_play_description = R.string.exo_controls_play_description;
    public final static int exo_controls_previous_description = R.string.exo_controls_previous_description;
    public final static int exo_controls_repeat_all_description = R.string.exo_controls_repeat_all_description;
    public final static int exo_controls_repeat_off_description = R.string.exo_controls_repeat_off_description;
    public final static int exo_controls_repeat_one_description = R.string.exo_controls_repeat_one_description;
    public final static int exo_controls_rewind_description = R.string.exo_controls_rewind_description;
    public final static int exo_controls_shuffle_description = R.string.exo_controls_shuffle_description;
    public final static int exo_controls_stop_description = R.string.exo_controls_stop_description;
    public final static int exo_download_completed = R.string.exo_download_completed;
    public final static int exo_download_description = R.string.exo_download_description;
    public final static int exo_download_downloading = R.string.exo_download_downloading;
    public final static int exo_download_failed = R.string.exo_download_failed;
    public final static int exo_download_notification_channel_name = R.string.exo_download_notification_channel_name;
    public final static int exo_download_removing = R.string.exo_download_removing;
    public final static int exo_item_list = R.string.exo_item_list;
    public final static int exo_track_bitrate = R.string.exo_track_bitrate;
    public final static int exo_track_mono = R.string.exo_track_mono;
    public final static int exo_track_resolution = R.string.exo_track_resolution;
    public final static int exo_track_selection_auto = R.string.exo_track_selection_auto;
    public final static int exo_track_selection_none = R.string.exo_track_selection_none;
    public final static int exo_track_selection_title_audio = R.string.exo_track_selection_title_audio;
    public final static int exo_track_selection_title_text = R.string.exo_track_selection_title_text;
    public final static int exo_track_selection_title_video = R.string.exo_track_selection_title_video;
    public final static int exo_track_stereo = R.string.exo_track_stereo;
    public final static int exo_track_surround = R.string.exo_track_surround;
    public final static int exo_track_surround_5_point_1 = R.string.exo_track_surround_5_point_1;
    public final static int exo_track_surround_7_point_1 = R.string.exo_track_surround_7_point_1;
    public final static int exo_track_unknown = R.string.exo_track_unknown;
    /**
     * The force launcher id is a resource id, not the key text; any code needing the text must
     * resolve it first.
     */
    public final static int extra_key_force_launcher = R.string.extra_key_force_launcher;
    /**
     * The two fab_transformation ids differ by scrim and sheet.
     */
    public final static int fab_transformation_scrim_behavior = R.string.fab_transformation_scrim_behavior;
    public final static int fab_transformation_sheet_behavior = R.string.fab_transformation_sheet_behavior;
    /**
     * Two feedback FAQ ids, button and hint, outside the bc_feedback_ block.
     */
    public final static int feedback_go_faq_btn = R.string.feedback_go_faq_btn;
    public final static int feedback_go_faq_hint = R.string.feedback_go_faq_hint;
    /**
     * The free sample apply hint is separate from the bc_freesample_ ids.
     */
    public final static int free_sample_apply_info_hint = R.string.free_sample_apply_info_hint;
    public final static int hide_bottom_view_on_scroll_behavior = R.string.hide_bottom_view_on_scroll_behavior;
    /**
     * Nine hint_download ids; the template description has a bare form and six numbered forms,
     * picked by field, never by index.
     */
    public final static int hint_download_mkd_bc_register_title = R.string.hint_download_mkd_bc_register_title;
    public final static int hint_download_template_bc_register_description = R.string.hint_download_template_bc_register_description;
    public final static int hint_download_template_bc_register_description_1 = R.string.hint_download_template_bc_register_description_1;
    public final static int hint_download_template_bc_register_description_2 = R.string.hint_download_template_bc_register_description_2;
    public final static int hint_download_template_bc_register_description_3 = R.string.hint_download_template_bc_register_description_3;
    public final static int hint_download_template_bc_register_description_4 = R.string.hint_download_template_bc_register_description_4;
    public final static int hint_download_template_bc_register_description_5 = R.string.hint_download_template_bc_register_description_5;
    public final static int hint_download_template_bc_register_description_6 = R.string.hint_download_template_bc_register_description_6;
    public final static int hint_download_template_bc_register_title = R.string.hint_download_template_bc_register_title;
    /**
     * Four host_ ids without the bc_ prefix; they are separate from the bc_host_ block.
     */
    public final static int host_redirect = R.string.host_redirect;
    public final static int host_shop_cart = R.string.host_shop_cart;
    public final static int host_shopmakeupcam = R.string.host_shopmakeupcam;
    public final static int host_web_ready = R.string.host_web_ready;
    /**
     * Two iap ids and three ig ids placed by alphabet.
     */
    public final static int iap_app_name = R.string.iap_app_name;
    public final static int iap_key_generic = R.string.iap_key_generic;
    public final static int ig_dialog_description = R.string.ig_dialog_description;
    public final static int ig_dialog_title = R.string.ig_dialog_title;
    public final static int ig_hash_tag = R.string.ig_hash_tag;
    /**
     * Nine library_roundedimageview_ entries for the author, website, license and repository
     * details; each is a string id, even where a name suggests a yes-or-no value.
     */
    public final static int library_roundedimageview_author = R.string.library_roundedimageview_author;
    public final static int library_roundedimageview_authorWebsite = R.string.library_roundedimageview_authorWebsite;
    public final static int library_roundedimageview_isOpenSource = R.string.library_roundedimageview_isOpenSource;
    public final static int library_roundedimageview_libraryDescription = R.string.library_roundedimageview_libraryDescription;
    public final static int library_roundedimageview_libraryName = R.string.library_roundedimageview_libraryName;
    public final static int library_roundedimageview_libraryVersion = R.string.library_roundedimageview_libraryVersion;
    public final static int library_roundedimageview_libraryWebsite = R.string.library_roundedimageview_libraryWebsite;
    public final static int library_roundedimageview_licenseId = R.string.library_roundedimageview_licenseId;
    public final static int library_roundedimageview_repositoryLink = R.string.library_roundedimageview_repositoryLink;
    /**
     * Seven lipstick pattern ids, gloss through shimmer, in alphabetical order.
     */
    public final static int lipstick_pattern_gloss = R.string.lipstick_pattern_gloss;
    public final static int lipstick_pattern_holographic = R.string.lipstick_pattern_holographic;
    public final static int lipstick_pattern_matte = R.string.lipstick_pattern_matte;
    public final static int lipstick_pattern_metallic = R.string.lipstick_pattern_metallic;
    public final static int lipstick_pattern_satin = R.string.lipstick_pattern_satin;
    public final static int lipstick_pattern_sheer = R.string.lipstick_pattern_sheer;
    public final static int lipstick_pattern_shimmer = R.string.lipstick_pattern_shimmer;
    /**
     * Single ids from livecore through need_update_description; the last has a u_ twin near the
     * end.
     */
    public final static int livecore_network_unstable = R.string.livecore_network_unstable;
    public final static int makeup_purchase = R.string.makeup_purchase;
    public final static int menu_quote = R.string.menu_quote;
    public final static int messenger_send_button_text = R.string.messenger_send_button_text;
    public final static int mtrl_chip_close_icon_content_description = R.string.mtrl_chip_close_icon_content_description;
    public final static int need_update_description = R.string.need_update_description;
    /**
     * Seven offline ids: notification text and title, then five opt_in ids; confirm and
     * confirmation are separate.
     */
    public final static int offline_notification_text = R.string.offline_notification_text;
    public final static int offline_notification_title = R.string.offline_notification_title;
    public final static int offline_opt_in_confirm = R.string.offline_opt_in_confirm;
    public final static int offline_opt_in_confirmation = R.string.offline_opt_in_confirmation;
    public final static int offline_opt_in_decline = R.string.offline_opt_in_decline;
    public final static int offline_opt_in_message = R.string.offline_opt_in_message;
    public final static int offline_opt_in_title = R.string.offline_opt_in_title;
    /**
     * Single ids placed by alphabet.
     */
    public final static int one_to_one = R.string.one_to_one;
    public final static int password_toggle_content_description = R.string.password_toggle_content_description;
    /**
     * Four path_password ids, each a string resource like every other field here.
     */
    public final static int path_password_eye = R.string.path_password_eye;
    public final static int path_password_eye_mask_strike_through = R.string.path_password_eye_mask_strike_through;
    public final static int path_password_eye_mask_visible = R.string.path_password_eye_mask_visible;
    public final static int path_password_strike_through = R.string.path_password_strike_through;
    /**
     * Three permission description ids outside the bc_permission_ block.
     */
    public final static int permission_description_title = R.string.permission_description_title;
    public final static int permission_photo_storage_description = R.string.permission_photo_storage_description;
    public final static int permission_photo_storage_title = R.string.permission_photo_storage_title;
    /**
     * The pfcommon notification channel id and five showing_name ids whose three-letter suffixes
     * are used as they stand.
     */
    public final static int pfcommon_notification_channel_name = R.string.pfcommon_notification_channel_name;
    public final static int pfcommon_showing_name_ycf = R.string.pfcommon_showing_name_ycf;
    public final static int pfcommon_showing_name_ycn = R.string.pfcommon_showing_name_ycn;
    public final static int pfcommon_showing_name_ycp = R.string.pfcommon_showing_name_ycp;
    public final static int pfcommon_showing_name_ycv = R.string.pfcommon_showing_name_ycv;
    public final static int pfcommon_showing_name_ymk = R.string.pfcommon_showing_name_ymk;
    /**
     * Four pfexo error ids, each its own resource.
     */
    public final static int pfexo_error_instantiating_decoder = R.string.pfexo_error_instantiating_decoder;
    public final static int pfexo_error_no_decoder = R.string.pfexo_error_no_decoder;
    public final static int pfexo_error_no_secure_decoder = R.string.pfexo_error_no_secure_decoder;
    public final static int pfexo_error_querying_decoders = R.string.pfexo_error_querying_decoders;
    /**
     * Photo saved is separate from video_saved and u_media_Saved.
     */
    public final static int photo_saved = R.string.photo_saved;
    /**
     * Nine rate us dialog ids; title, title_like and title_post are three separate resources.
     */
    public final static int rate_us_dialog_desc = R.string.rate_us_dialog_desc;
    public final static int rate_us_dialog_ex_desc = R.string.rate_us_dialog_ex_desc;
    public final static int rate_us_dialog_later = R.string.rate_us_dialog_later;
    public final static int rate_us_dialog_negative = R.string.rate_us_dialog_negative;
    public final static int rate_us_dialog_positive = R.string.rate_us_dialog_positive;
    public final static int rate_us_dialog_sub_desc = R.string.rate_us_dialog_sub_desc;
    public final static int rate_us_dialog_title = R.string.rate_us_dialog_title;
    public final static int rate_us_dialog_title_like = R.string.rate_us_dialog_title_like;
    public final static int rate_us_dialog_title_post = R.string.rate_us_dialog_title_post;
    /**
     * Seven numbered ids, s1 through s7, each copying the R.string field of the same name.
     */
    public final static int s1 = R.string.s1;
    public final static int s2 = R.string.s2;
    public final static int s3 = R.string.s3;
    public final static int s4 = R.string.s4;
    public final static int s5 = R.string.s5;
    public final static int s6 = R.string.s6;
    public final static int s7 = R.string.s7;
    /**
     * The search menu title is a single id.
     */
    public final static int search_menu_title = R.string.search_menu_title;
    /**
     * Two setting follow ids, then eleven share_ ids through weibo_under_review; like the rest,
     * each holds a resource id, not the configured value, which has to be read through the
     * resources.
     */
    public final static int setting_follow_fb_id = R.string.setting_follow_fb_id;
    public final static int setting_follow_fb_url = R.string.setting_follow_fb_url;
    public final static int share_clflurry_app_key = R.string.share_clflurry_app_key;
    public final static int share_created_4_weibo = R.string.share_created_4_weibo;
    public final static int share_facebook_app_id = R.string.share_facebook_app_id;
    public final static int share_label = R.string.share_label;
    public final static int share_twitter_consumer_key = R.string.share_twitter_consumer_key;
    public final static int share_twitter_consumer_secret = R.string.share_twitter_consumer_secret;
    public final static int share_wechat_app_id = R.string.share_wechat_app_id;
    public final static int share_wechat_app_secret = R.string.share_wechat_app_secret;
    public final static int share_wechat_under_review = R.string.share_wechat_under_review;
    public final static int share_weibo_app_key = R.string.share_weibo_app_key;
    public final static int share_weibo_direct_url = R.string.share_weibo_direct_url;
    public final static int share_weibo_under_review = R.string.share_weibo_under_review;
    /**
     * Five star dialog ids numbered 1 to 5, then one lower rate description; callers choose the
     * numbered field directly.
     */
    public final static int star_dialog_1_start = R.string.star_dialog_1_start;
    public final static int star_dialog_2_start = R.string.star_dialog_2_start;
    public final static int star_dialog_3_start = R.string.star_dialog_3_start;
    public final static int star_dialog_4_start = R.string.star_dialog_4_start;
    public final static int star_dialog_5_start = R.string.star_dialog_5_start;
    public final static int star_dialog_lower_rate_desc = R.string.star_dialog_lower_rate_desc;
    /**
     * Two single ids before the u_ block.
     */
    public final static int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
    public final static int toast_login_under_review = R.string.toast_login_under_review;
    /**
     * The u_ block runs through u_you_will_no_longer_receive_message_from_this_group_again, 176
     * ids separated by blank lines that change nothing in the code; it holds the same kind of
     * field as the rest of the class.
     */
    public final static int u_about_page_legal_notices = R.string.u_about_page_legal_notices;

    public final static int u_about_page_version = R.string.u_about_page_version;

    /**
     * Add a message, add button and add people title are three separate ids.
     */
    public final static int u_add_a_message = R.string.u_add_a_message;

    public final static int u_add_btn = R.string.u_add_btn;

    public final static int u_add_people_title = R.string.u_add_people_title;

    public final static int u_album = R.string.u_album;

    /**
     * The u_button_ ids are twins of the bc_button_ ids with the same endings; editing either set
     * of texts leaves the other unchanged.
     */
    public final static int u_button_go_to_app_setting = R.string.u_button_go_to_app_setting;

    public final static int u_button_go_to_leave = R.string.u_button_go_to_leave;

    public final static int u_call_back = R.string.u_call_back;

    public final static int u_camera = R.string.u_camera;

    /**
     * The chat ids come next: read and read_by are separate, as is the send button id.
     */
    public final static int u_cancel_text = R.string.u_cancel_text;

    public final static int u_chat_dialog_read = R.string.u_chat_dialog_read;

    public final static int u_chat_dialog_read_by = R.string.u_chat_dialog_read_by;

    public final static int u_chat_dialog_send_button = R.string.u_chat_dialog_send_button;

    /**
     * Three chat list ids; message_requests_more and sub_title_message_requests are separate
     * resources.
     */
    public final static int u_chat_list_message_requests_more = R.string.u_chat_list_message_requests_more;

    public final static int u_chat_list_sub_title_converstations = R.string.u_chat_list_sub_title_converstations;

    public final static int u_chat_list_sub_title_message_requests = R.string.u_chat_list_sub_title_message_requests;

    public final static int u_chat_room_group_disable_description = R.string.u_chat_room_group_disable_description;

    /**
     * The chatroom date pattern id holds only an id; its pattern text is read through the
     * resources.
     */
    public final static int u_chatroom_date_pattern = R.string.u_chatroom_date_pattern;

    public final static int u_choose_a_video = R.string.u_choose_a_video;

    public final static int u_click_deleted_album = R.string.u_click_deleted_album;

    public final static int u_close = R.string.u_close;

    public final static int u_close_page = R.string.u_close_page;

    public final static int u_connecting = R.string.u_connecting;

    public final static int u_contacts = R.string.u_contacts;

    public final static int u_copy = R.string.u_copy;

    public final static int u_create = R.string.u_create;

    /**
     * Three create group ids: two add-more-people texts and a name hint.
     */
    public final static int u_create_group_add_more_people_description = R.string.u_create_group_add_more_people_description;

    public final static int u_create_group_add_more_people_title = R.string.u_create_group_add_more_people_title;

    public final static int u_create_group_name_hint = R.string.u_create_group_name_hint;

    /**
     * Delete button and three delete message or media ids; each dialog text is separate.
     */
    public final static int u_delete_btn = R.string.u_delete_btn;

    public final static int u_delete_media_content = R.string.u_delete_media_content;

    public final static int u_delete_message_content = R.string.u_delete_message_content;

    public final static int u_delete_message_title = R.string.u_delete_message_title;

    /**
     * Download, downloaded and downloading are three separate u_ ids.
     */
    public final static int u_download = R.string.u_download;

    public final static int u_downloaded = R.string.u_downloaded;

    public final static int u_downloading = R.string.u_downloading;

    public final static int u_edit_contacts = R.string.u_edit_contacts;

    /**
     * The u_error_ ids through transcode_fail; several names end with a numeric suffix, which is
     * part of the resource name and is not read as a number by this class.
     */
    public final static int u_error_friend_add_400 = R.string.u_error_friend_add_400;

    public final static int u_error_friend_friendInfoViaPublicID_404 = R.string.u_error_friend_friendInfoViaPublicID_404;

    public final static int u_error_invite_inviteFriend_400 = R.string.u_error_invite_inviteFriend_400;

    public final static int u_error_load_photo_fail = R.string.u_error_load_photo_fail;

    public final static int u_error_media_mediaInfo_404 = R.string.u_error_media_mediaInfo_404;

    public final static int u_error_media_type_unsupported = R.string.u_error_media_type_unsupported;

    public final static int u_error_no_network = R.string.u_error_no_network;

    public final static int u_error_server_response = R.string.u_error_server_response;

    /**
     * Too many people and its _title twin are separate resources.
     */
    public final static int u_error_too_many_people = R.string.u_error_too_many_people;

    public final static int u_error_too_many_people_title = R.string.u_error_too_many_people_title;

    public final static int u_error_transcode_fail = R.string.u_error_transcode_fail;

    public final static int u_error_user_registerPhone_429 = R.string.u_error_user_registerPhone_429;

    public final static int u_error_user_verifyPhone_400 = R.string.u_error_user_verifyPhone_400;

    public final static int u_error_user_verifyPhone_429 = R.string.u_error_user_verifyPhone_429;

    /**
     * Eleven u_event_ ids, two for chat members and nine for groups, covering admin, album,
     * display name, member and photo events as named.
     */
    public final static int u_event_chat_member_create = R.string.u_event_chat_member_create;

    public final static int u_event_chat_member_delete = R.string.u_event_chat_member_delete;

    public final static int u_event_group_admin_create = R.string.u_event_group_admin_create;

    public final static int u_event_group_admin_delete = R.string.u_event_group_admin_delete;

    public final static int u_event_group_album_create = R.string.u_event_group_album_create;

    public final static int u_event_group_album_delete = R.string.u_event_group_album_delete;

    public final static int u_event_group_display_name_update = R.string.u_event_group_display_name_update;

    public final static int u_event_group_member_create = R.string.u_event_group_member_create;

    public final static int u_event_group_member_delete = R.string.u_event_group_member_delete;

    public final static int u_event_group_member_leave = R.string.u_event_group_member_leave;

    public final static int u_event_group_photo_create = R.string.u_event_group_photo_create;

    /**
     * Single ids from following through the free tab.
     */
    public final static int u_following = R.string.u_following;

    public final static int u_forward = R.string.u_forward;

    public final static int u_forward_photo_with_comment = R.string.u_forward_photo_with_comment;

    public final static int u_free_tab = R.string.u_free_tab;

    /**
     * Group, group empty room and groups are three separate ids.
     */
    public final static int u_group = R.string.u_group;

    public final static int u_group_empty_room = R.string.u_group_empty_room;

    public final static int u_groups = R.string.u_groups;

    /**
     * Just now, learn more and the two leave ids follow by alphabet.
     */
    public final static int u_just_now = R.string.u_just_now;

    public final static int u_learn_more = R.string.u_learn_more;

    public final static int u_leave = R.string.u_leave;

    public final static int u_leave_group_chat = R.string.u_leave_group_chat;

    public final static int u_loading = R.string.u_loading;

    /**
     * Media Saved and Saving are used with their capital S as spelled.
     */
    public final static int u_media_Saved = R.string.u_media_Saved;

    public final static int u_media_Saving = R.string.u_media_Saving;

    /**
     * Ten u_menu_ ids from block through share; each label is its own resource.
     */
    public final static int u_menu_block = R.string.u_menu_block;

    public final static int u_menu_cancel_message = R.string.u_menu_cancel_message;

    public final static int u_menu_delete = R.string.u_menu_delete;

    public final static int u_menu_details = R.string.u_menu_details;

    public final static int u_menu_leave = R.string.u_menu_leave;

    public final static int u_menu_open = R.string.u_menu_open;

    public final static int u_menu_reply = R.string.u_menu_reply;

    public final static int u_menu_resend = R.string.u_menu_resend;

    public final static int u_menu_save_to_my_device = R.string.u_menu_save_to_my_device;

    public final static int u_menu_share = R.string.u_menu_share;

    /**
     * The long message name is used as it stands, like every other.
     */
    public final static int u_message_is_the_easiest_way_to_chat_and_share_posts = R.string.u_message_is_the_easiest_way_to_chat_and_share_posts;

    /**
     * Nine message request ids: accept, four decline ids, two description ids for dual and group,
     * sub title and title.
     */
    public final static int u_message_requests_accept = R.string.u_message_requests_accept;

    public final static int u_message_requests_decline = R.string.u_message_requests_decline;

    public final static int u_message_requests_decline_all = R.string.u_message_requests_decline_all;

    public final static int u_message_requests_decline_all_description = R.string.u_message_requests_decline_all_description;

    public final static int u_message_requests_decline_and_block = R.string.u_message_requests_decline_and_block;

    public final static int u_message_requests_decline_description = R.string.u_message_requests_decline_description;

    public final static int u_message_requests_decline_only_description = R.string.u_message_requests_decline_only_description;

    public final static int u_message_requests_description_dual = R.string.u_message_requests_description_dual;

    public final static int u_message_requests_description_group = R.string.u_message_requests_description_group;

    public final static int u_message_requests_sub_title = R.string.u_message_requests_sub_title;

    public final static int u_message_requests_title = R.string.u_message_requests_title;

    /**
     * Twelve message setting ids through remove; the block alert ids use the same option spelling
     * as the create circle cancel ids.
     */
    public final static int u_message_setting = R.string.u_message_setting;

    public final static int u_message_setting_add_people = R.string.u_message_setting_add_people;

    public final static int u_message_setting_block = R.string.u_message_setting_block;

    public final static int u_message_setting_block_alert_description = R.string.u_message_setting_block_alert_description;

    public final static int u_message_setting_block_alert_nagtive_click = R.string.u_message_setting_block_alert_nagtive_click;

    public final static int u_message_setting_block_alert_postive_click = R.string.u_message_setting_block_alert_postive_click;

    public final static int u_message_setting_block_alert_title = R.string.u_message_setting_block_alert_title;

    public final static int u_message_setting_done = R.string.u_message_setting_done;

    public final static int u_message_setting_leave_group = R.string.u_message_setting_leave_group;

    public final static int u_message_setting_members = R.string.u_message_setting_members;

    public final static int u_message_setting_mute_notifications = R.string.u_message_setting_mute_notifications;

    public final static int u_message_setting_remove = R.string.u_message_setting_remove;

    /**
     * Message share with and message title are single ids.
     */
    public final static int u_message_share_with = R.string.u_message_share_with;

    public final static int u_message_title = R.string.u_message_title;

    public final static int u_more_fragment_sticker_shop = R.string.u_more_fragment_sticker_shop;

    /**
     * The u_ need-update id is separate from need_update_description.
     */
    public final static int u_need_update_description = R.string.u_need_update_description;

    public final static int u_new_group_title = R.string.u_new_group_title;

    public final static int u_new_message = R.string.u_new_message;

    public final static int u_new_tab = R.string.u_new_tab;

    public final static int u_no_expiry_date = R.string.u_no_expiry_date;

    public final static int u_no_local_photos = R.string.u_no_local_photos;

    public final static int u_no_local_videos = R.string.u_no_local_videos;

    /**
     * Eleven notification chat ids; photo, sticker, video and bc_post each come in user_send and
     * you_send forms, plus invite and say ids.
     */
    public final static int u_notification_chat_invite_user_into_group = R.string.u_notification_chat_invite_user_into_group;

    public final static int u_notification_chat_user_say = R.string.u_notification_chat_user_say;

    public final static int u_notification_chat_user_send_bc_post = R.string.u_notification_chat_user_send_bc_post;

    public final static int u_notification_chat_user_send_photo = R.string.u_notification_chat_user_send_photo;

    public final static int u_notification_chat_user_send_sticker = R.string.u_notification_chat_user_send_sticker;

    public final static int u_notification_chat_user_send_video = R.string.u_notification_chat_user_send_video;

    public final static int u_notification_chat_you_send_bc_post = R.string.u_notification_chat_you_send_bc_post;

    public final static int u_notification_chat_you_send_photo = R.string.u_notification_chat_you_send_photo;

    public final static int u_notification_chat_you_send_sticker = R.string.u_notification_chat_you_send_sticker;

    public final static int u_notification_chat_you_send_video = R.string.u_notification_chat_you_send_video;

    /**
     * The default notification string is separate from the chat ones.
     */
    public final static int u_notification_default_string = R.string.u_notification_default_string;

    public final static int u_now_get_it_free = R.string.u_now_get_it_free;

    public final static int u_ok = R.string.u_ok;

    public final static int u_others = R.string.u_others;

    /**
     * The u_ storage fail toast is separate from the bc_ permission and developer storage fail
     * ids.
     */
    public final static int u_permission_storage_fail_toast = R.string.u_permission_storage_fail_toast;

    public final static int u_photo_library = R.string.u_photo_library;

    /**
     * Three ping ids, btn, open_btn and title.
     */
    public final static int u_ping_btn = R.string.u_ping_btn;

    public final static int u_ping_open_btn = R.string.u_ping_open_btn;

    public final static int u_ping_title = R.string.u_ping_title;

    public final static int u_post_share_to = R.string.u_post_share_to;

    public final static int u_processing = R.string.u_processing;

    public final static int u_query_friend_error = R.string.u_query_friend_error;

    public final static int u_recent_contacts = R.string.u_recent_contacts;

    public final static int u_save = R.string.u_save;

    /**
     * Three save-to ids: group album, my album and my device; u_menu_save_to_my_device is a
     * fourth.
     */
    public final static int u_save_to_group_album = R.string.u_save_to_group_album;

    public final static int u_save_to_my_album = R.string.u_save_to_my_album;

    public final static int u_save_to_my_device = R.string.u_save_to_my_device;

    public final static int u_schedule_send = R.string.u_schedule_send;

    public final static int u_search_hint = R.string.u_search_hint;

    public final static int u_select_album_title = R.string.u_select_album_title;

    public final static int u_select_videos_too_long = R.string.u_select_videos_too_long;

    /**
     * Four short time ids mirroring the bc_short_time_ set; the two sets are separate resources.
     */
    public final static int u_short_time_day = R.string.u_short_time_day;

    public final static int u_short_time_hour = R.string.u_short_time_hour;

    public final static int u_short_time_min = R.string.u_short_time_min;

    public final static int u_short_time_week = R.string.u_short_time_week;

    public final static int u_start_a_conversation = R.string.u_start_a_conversation;

    /**
     * Four sticker ids: download, download fail, downloading and view publisher website.
     */
    public final static int u_sticker_download = R.string.u_sticker_download;

    public final static int u_sticker_download_fail = R.string.u_sticker_download_fail;

    public final static int u_sticker_downloading = R.string.u_sticker_downloading;

    public final static int u_sticker_view_publisher_website = R.string.u_sticker_view_publisher_website;

    public final static int u_take_a_video = R.string.u_take_a_video;

    public final static int u_to = R.string.u_to;

    public final static int u_toast_block_user = R.string.u_toast_block_user;

    public final static int u_top_tab = R.string.u_top_tab;

    public final static int u_unblock = R.string.u_unblock;

    /**
     * Unread line message and unsupported message are single ids.
     */
    public final static int u_unread_line_message = R.string.u_unread_line_message;

    public final static int u_unsupported_message = R.string.u_unsupported_message;

    public final static int u_update_now = R.string.u_update_now;

    public final static int u_uploading = R.string.u_uploading;

    public final static int u_video_library = R.string.u_video_library;

    public final static int u_videos_too_short = R.string.u_videos_too_short;

    /**
     * Three warning ids; sucess_share is used as spelled.
     */
    public final static int u_warning_fail_to_send = R.string.u_warning_fail_to_send;

    public final static int u_warning_selection_num_limit_description = R.string.u_warning_selection_num_limit_description;

    public final static int u_warning_sucess_share = R.string.u_warning_sucess_share;

    public final static int u_you_will_no_longer_receive_message_from_this_group_again = R.string.u_you_will_no_longer_receive_message_from_this_group_again;

    /**
     * Video downloading and video saved are separate from downloading and photo_saved.
     */
    public final static int video_downloading = R.string.video_downloading;
    public final static int video_saved = R.string.video_saved;
    /**
     * Five ycs ids, from the appscheme through sold out; the appscheme id is separate from
     * bc_appscheme.
     */
    public final static int ycs_bc_appscheme = R.string.ycs_bc_appscheme;
    public final static int ycs_host_launcher = R.string.ycs_host_launcher;
    public final static int ycs_please_select_a_product = R.string.ycs_please_select_a_product;
    public final static int ycs_shopping_cart_title = R.string.ycs_shopping_cart_title;
    public final static int ycs_sold_out = R.string.ycs_sold_out;
    /**
     * The last field, like all before it, holds only the id of the same-named resource; the text
     * it names must be read through the resources.
     */
    public final static int youtube_developer_key = R.string.youtube_developer_key;
}
