/*
 * Gathers Android string resource IDs into named int constants, so code can refer to them through
 * this class instead of the generated R.string class. Each constant is copied from R.string when
 * the class is initialized and holds an ID, not text. The text comes from Context.getString or
 * Resources.getString at the moment of lookup, and that lookup picks the value for the device's
 * current configuration, such as its language. The class has no methods, only these fields. With
 * four exceptions near the top, each field has exactly the same name as the resource it mirrors.
 */
package com.torletro.you;

/**
 * String resource IDs.
 */
public final class StringIds2 {
    /**
     * CONFIG_REVISION and the three FN_ constants below are the only fields whose names differ
     * from their resources. Each upper-case name reads the lower-case resource, for example
     * FN_STORE_NAME reads R.string.fn_store_name, so searching for the resource name alone misses
     * uses of these four constants.
     */
    public static final int CONFIG_REVISION = R.string.config_revision;

    /**
     * The resource text, not this int, carries whatever the resource says; code that needs that
     * text must resolve the ID with getString first, because the int is only a lookup key.
     */
    public static final int FN_ENABLE_IN_APP_PURCHASE = R.string.fn_enable_in_app_purchase;

    public static final int FN_ENABLE_SAVE_AND_SHARE_SET = R.string.fn_enable_save_and_share_set;

    public static final int FN_STORE_NAME = R.string.fn_store_name;

    // abc
    public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
    /**
     * These mirror resources whose names begin with abc_. Because each value is read from
     * R.string, a resource of that exact name must exist in the merged resources at build time;
     * otherwise R.string lacks the field and this class no longer compiles.
     */
    public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
    public static final int abc_action_mode_done = R.string.abc_action_mode_done;
    public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
    public static final int abc_capital_off = R.string.abc_capital_off;
    public static final int abc_capital_on = R.string.abc_capital_on;
    public static final int abc_menu_alt_shortcut_label = R.string.abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label = R.string.abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label = R.string.abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label = R.string.abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label = R.string.abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label = R.string.abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label = R.string.abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label = R.string.abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label = R.string.abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label = R.string.abc_prepend_shortcut_label;
    public static final int abc_search_hint = R.string.abc_search_hint;
    public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
    public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
    public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
    public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
    public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
    public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
    public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
    public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;

    /**
     * Resolves per locale like every other ID here, so the text returned for app_name can differ
     * between languages when translations of it exist.
     */
    public static final int app_name = R.string.app_name;

    /**
     * bc_appscheme and the bc_host_ constants below are int IDs. Comparing them against incoming
     * text needs the resolved string from getString, since the constant itself never equals any
     * text.
     */
    public static final int bc_appscheme = R.string.bc_appscheme;

    public static final int bc_change_photo_library = R.string.bc_change_photo_library;

    public static final int bc_change_photo_take_photo = R.string.bc_change_photo_take_photo;

    public static final int bc_host_bc_message = R.string.bc_host_bc_message;

    public static final int bc_host_notifications = R.string.bc_host_notifications;

    public static final int bc_host_pick_post = R.string.bc_host_pick_post;

    public static final int bc_host_post = R.string.bc_host_post;

    public static final int bc_host_profile = R.string.bc_host_profile;

    public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;

    /**
     * Pairs by name with the nine library_roundedimageview_ constants further down. Those are
     * separate resources, so removing one resource breaks only its own field.
     */
    public static final int define_roundedimageview = R.string.define_roundedimageview;

    public static final int menu_quote = R.string.menu_quote;

    // pfcommon
    public static final int pfcommon_notification_channel_name = R.string.pfcommon_notification_channel_name;
    /**
     * The five pfcommon_showing_name_ constants differ only in their suffix, and each points at
     * its own resource. Adding another suffix needs both a new string resource and a new field
     * here, and nothing in this class selects among them.
     */
    public static final int pfcommon_showing_name_ycf = R.string.pfcommon_showing_name_ycf;
    public static final int pfcommon_showing_name_ycn = R.string.pfcommon_showing_name_ycn;
    public static final int pfcommon_showing_name_ycp = R.string.pfcommon_showing_name_ycp;
    public static final int pfcommon_showing_name_ycv = R.string.pfcommon_showing_name_ycv;
    public static final int pfcommon_showing_name_ymk = R.string.pfcommon_showing_name_ymk;

    public static final int search_menu_title = R.string.search_menu_title;

    public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

    public static final int u_add_btn = R.string.u_add_btn;

    public static final int u_album = R.string.u_album;

    public static final int u_button_go_to_app_setting = R.string.u_button_go_to_app_setting;

    public static final int u_button_go_to_leave = R.string.u_button_go_to_leave;

    public static final int u_call_back = R.string.u_call_back;

    public static final int u_cancel_text = R.string.u_cancel_text;

    public static final int u_chat_dialog_read = R.string.u_chat_dialog_read;

    public static final int u_chat_dialog_read_by = R.string.u_chat_dialog_read_by;

    public static final int u_chat_dialog_send_button = R.string.u_chat_dialog_send_button;

    public static final int u_chat_room_group_disable_description = R.string.u_chat_room_group_disable_description;

    /**
     * As with every ID here, code that treats this resource as a pattern must first resolve it
     * with getString. The int itself is not a pattern, and the resolved text may change with the
     * locale.
     */
    public static final int u_chatroom_date_pattern = R.string.u_chatroom_date_pattern;

    public static final int u_choose_a_video = R.string.u_choose_a_video;

    public static final int u_click_deleted_album = R.string.u_click_deleted_album;

    public static final int u_close = R.string.u_close;

    public static final int u_close_page = R.string.u_close_page;

    public static final int u_connecting = R.string.u_connecting;

    public static final int u_contacts = R.string.u_contacts;

    public static final int u_copy = R.string.u_copy;

    public static final int u_create_group_add_more_people_description = R.string.u_create_group_add_more_people_description;

    public static final int u_create_group_add_more_people_title = R.string.u_create_group_add_more_people_title;

    public static final int u_delete_btn = R.string.u_delete_btn;

    public static final int u_delete_media_content = R.string.u_delete_media_content;

    public static final int u_delete_message_content = R.string.u_delete_message_content;

    public static final int u_delete_message_title = R.string.u_delete_message_title;

    public static final int u_edit_contacts = R.string.u_edit_contacts;

    /**
     * The digits at the end of these u_error_ names belong to the identifier only. No field or
     * method here maps a number to one of these constants, so any such choice is made outside this
     * class.
     */
    public static final int u_error_friend_add_400 = R.string.u_error_friend_add_400;

    public static final int u_error_friend_friendInfoViaPublicID_404 = R.string.u_error_friend_friendInfoViaPublicID_404;

    public static final int u_error_invite_inviteFriend_400 = R.string.u_error_invite_inviteFriend_400;

    public static final int u_error_load_photo_fail = R.string.u_error_load_photo_fail;

    public static final int u_error_media_mediaInfo_404 = R.string.u_error_media_mediaInfo_404;

    public static final int u_error_media_type_unsupported = R.string.u_error_media_type_unsupported;

    public static final int u_error_no_network = R.string.u_error_no_network;

    public static final int u_error_server_response = R.string.u_error_server_response;

    public static final int u_error_too_many_people = R.string.u_error_too_many_people;
    /**
     * Sits beside u_error_too_many_people as a separate resource, so a screen that shows both a
     * title and a body must look up each ID on its own.
     */
    public static final int u_error_too_many_people_title = R.string.u_error_too_many_people_title;
    public static final int u_error_transcode_fail = R.string.u_error_transcode_fail;

    public static final int u_error_user_registerPhone_429 = R.string.u_error_user_registerPhone_429;

    public static final int u_error_user_verifyPhone_400 = R.string.u_error_user_verifyPhone_400;

    public static final int u_error_user_verifyPhone_429 = R.string.u_error_user_verifyPhone_429;

    /**
     * More u_event_ constants appear further down, covering chat members, group admins, member
     * delete and photo create. The file is not sorted by name, so search by the prefix to find the
     * whole set.
     */
    public static final int u_event_group_album_create = R.string.u_event_group_album_create;

    public static final int u_event_group_album_delete = R.string.u_event_group_album_delete;

    public static final int u_event_group_display_name_update = R.string.u_event_group_display_name_update;

    public static final int u_event_group_member_create = R.string.u_event_group_member_create;
    public static final int u_event_group_member_leave = R.string.u_event_group_member_leave;

    public static final int u_following = R.string.u_following;

    public static final int u_forward = R.string.u_forward;

    public static final int u_forward_photo_with_comment = R.string.u_forward_photo_with_comment;

    public static final int u_free_tab = R.string.u_free_tab;

    public static final int u_group_empty_room = R.string.u_group_empty_room;

    public static final int u_groups = R.string.u_groups;

    /**
     * u_just_now and the u_short_time_ constants for day, hour, min and week are plain IDs. This
     * class does not decide which one applies to a given time span.
     */
    public static final int u_just_now = R.string.u_just_now;

    public static final int u_leave = R.string.u_leave;
    public static final int u_leave_group_chat = R.string.u_leave_group_chat;

    public static final int u_loading = R.string.u_loading;

    public static final int u_menu_block = R.string.u_menu_block;

    public static final int u_menu_cancel_message = R.string.u_menu_cancel_message;

    public static final int u_menu_delete = R.string.u_menu_delete;

    public static final int u_menu_details = R.string.u_menu_details;

    public static final int u_menu_leave = R.string.u_menu_leave;

    public static final int u_menu_open = R.string.u_menu_open;

    public static final int u_menu_reply = R.string.u_menu_reply;

    public static final int u_menu_resend = R.string.u_menu_resend;

    public static final int u_menu_save_to_my_device = R.string.u_menu_save_to_my_device;

    public static final int u_menu_share = R.string.u_menu_share;

    public static final int u_message_share_with = R.string.u_message_share_with;

    public static final int u_more_fragment_sticker_shop = R.string.u_more_fragment_sticker_shop;

    public static final int u_need_update_description = R.string.u_need_update_description;

    public static final int u_new_group_title = R.string.u_new_group_title;

    public static final int u_new_message = R.string.u_new_message;

    public static final int u_new_tab = R.string.u_new_tab;

    public static final int u_no_expiry_date = R.string.u_no_expiry_date;

    public static final int u_no_local_photos = R.string.u_no_local_photos;

    public static final int u_no_local_videos = R.string.u_no_local_videos;

    // u_notification
    public static final int u_notification_chat_invite_user_into_group = R.string.u_notification_chat_invite_user_into_group;
    /**
     * These u_notification_chat_ IDs come in user/you pairs for bc_post, photo, sticker and video,
     * plus invite and user_say, ten in all. No logic here chooses between the user_ and you_
     * forms.
     */
    public static final int u_notification_chat_user_say = R.string.u_notification_chat_user_say;
    public static final int u_notification_chat_user_send_bc_post = R.string.u_notification_chat_user_send_bc_post;
    public static final int u_notification_chat_user_send_photo = R.string.u_notification_chat_user_send_photo;
    public static final int u_notification_chat_user_send_sticker = R.string.u_notification_chat_user_send_sticker;
    public static final int u_notification_chat_user_send_video = R.string.u_notification_chat_user_send_video;
    public static final int u_notification_chat_you_send_bc_post = R.string.u_notification_chat_you_send_bc_post;
    public static final int u_notification_chat_you_send_photo = R.string.u_notification_chat_you_send_photo;
    public static final int u_notification_chat_you_send_sticker = R.string.u_notification_chat_you_send_sticker;
    public static final int u_notification_chat_you_send_video = R.string.u_notification_chat_you_send_video;

    /**
     * A separate fallback-named resource; like the rest, it is an ID and yields text only through
     * a resource lookup.
     */
    public static final int u_notification_default_string = R.string.u_notification_default_string;

    public static final int u_ok = R.string.u_ok;

    public static final int u_permission_storage_fail_toast = R.string.u_permission_storage_fail_toast;

    public static final int u_photo_library = R.string.u_photo_library;

    public static final int u_post_share_to = R.string.u_post_share_to;

    public static final int u_processing = R.string.u_processing;

    public static final int u_query_friend_error = R.string.u_query_friend_error;

    public static final int u_recent_contacts = R.string.u_recent_contacts;

    public static final int u_save_to_group_album = R.string.u_save_to_group_album;

    public static final int u_save_to_my_album = R.string.u_save_to_my_album;

    public static final int u_save_to_my_device = R.string.u_save_to_my_device;

    public static final int u_select_album_title = R.string.u_select_album_title;

    /**
     * u_select_videos_too_long and u_videos_too_short further down are separate resources, so
     * changing the wording of one does not affect the other.
     */
    public static final int u_select_videos_too_long = R.string.u_select_videos_too_long;

    /**
     * The four u_short_time_ constants are scattered alphabetically between other fields but share
     * one prefix. Adding a unit means adding a resource and a matching field.
     */
    public static final int u_short_time_day = R.string.u_short_time_day;

    public static final int u_short_time_hour = R.string.u_short_time_hour;

    public static final int u_short_time_min = R.string.u_short_time_min;

    public static final int u_short_time_week = R.string.u_short_time_week;

    public static final int u_sticker_download = R.string.u_sticker_download;

    public static final int u_sticker_downloading = R.string.u_sticker_downloading;

    public static final int u_to = R.string.u_to;

    public static final int u_toast_block_user = R.string.u_toast_block_user;

    public static final int u_top_tab = R.string.u_top_tab;

    public static final int u_unblock = R.string.u_unblock;

    public static final int u_uploading = R.string.u_uploading;

    public static final int u_video_library = R.string.u_video_library;
    public static final int u_videos_too_short = R.string.u_videos_too_short;

    public static final int u_warning_fail_to_send = R.string.u_warning_fail_to_send;

    public static final int u_warning_selection_num_limit_description = R.string.u_warning_selection_num_limit_description;

    /**
     * The identifier is spelled exactly as the resource is. Changing the spelling here alone
     * breaks the build, because R.string must have a field of exactly this name.
     */
    public static final int u_warning_sucess_share = R.string.u_warning_sucess_share;
    public static final int u_you_will_no_longer_receive_message_from_this_group_again = R.string.u_you_will_no_longer_receive_message_from_this_group_again;

    /**
     * Continues the u_event_ set begun above, with the same rule: each value is only a resource
     * ID, fixed when the class is initialized.
     */
    public static final int u_event_chat_member_create = R.string.u_event_chat_member_create;

    public static final int u_event_chat_member_delete = R.string.u_event_chat_member_delete;

    public static final int u_event_group_admin_create = R.string.u_event_group_admin_create;

    public static final int u_event_group_admin_delete = R.string.u_event_group_admin_delete;

    public static final int u_event_group_member_delete = R.string.u_event_group_member_delete;

    public static final int u_event_group_photo_create = R.string.u_event_group_photo_create;
    public static final int u_others = R.string.u_others;

    public static final int bc_user_profile_terms = R.string.bc_user_profile_terms;
    public static final int bc_user_profile_privacy = R.string.bc_user_profile_privacy;
    public static final int bc_gdpr_change_content = R.string.bc_gdpr_change_content;
    public static final int bc_gdpr_description = R.string.bc_gdpr_description;
    /**
     * A second description resource beside bc_gdpr_description. This class holds both IDs, and
     * nothing here selects between them.
     */
    public static final int bc_gdpr_description_cn_build = R.string.bc_gdpr_description_cn_build;
    public static final int bc_gdpr_agree = R.string.bc_gdpr_agree;
    public static final int bc_gdpr_reject = R.string.bc_gdpr_reject;

    /**
     * These IDs point at resources whose text is usable as an address only after getString
     * resolves it. The int cannot be passed where a URI or a String is expected.
     */
    public static final int bc_url_privacy_policy = R.string.bc_url_privacy_policy;
    public static final int bc_url_terms_of_service = R.string.bc_url_terms_of_service;

    // bipa
    public static final int bipa_agree = R.string.bipa_agree;
    /**
     * bipa_description_1 to _3 are three separate resources. Showing them in order means fetching
     * each one, since no array resource or list here ties them together.
     */
    public static final int bipa_cancel = R.string.bipa_cancel;
    public static final int bipa_description_1 = R.string.bipa_description_1;
    public static final int bipa_description_2 = R.string.bipa_description_2;
    public static final int bipa_description_3 = R.string.bipa_description_3;
    public static final int bipa_description_more_info = R.string.bipa_description_more_info;
    public static final int bipa_dialog_title = R.string.bipa_dialog_title;

    // u_about_page
    public static final int u_about_page_legal_notices = R.string.u_about_page_legal_notices;
    /**
     * The ID of the resource only; if the resource text contains a placeholder for a version
     * number, filling it in is done at lookup time, for example with getString and format
     * arguments.
     */
    public static final int u_about_page_version = R.string.u_about_page_version;

    // library_roundedimageview
    public static final int library_roundedimageview_author = R.string.library_roundedimageview_author;
    /**
     * Nine library_roundedimageview_ constants in all. isOpenSource is a string resource like the
     * rest, so reading it yields text rather than a boolean, and any conversion happens outside
     * this class.
     */
    public static final int library_roundedimageview_authorWebsite = R.string.library_roundedimageview_authorWebsite;
    public static final int library_roundedimageview_isOpenSource = R.string.library_roundedimageview_isOpenSource;
    public static final int library_roundedimageview_libraryDescription = R.string.library_roundedimageview_libraryDescription;
    public static final int library_roundedimageview_libraryName = R.string.library_roundedimageview_libraryName;
    public static final int library_roundedimageview_libraryVersion = R.string.library_roundedimageview_libraryVersion;
    public static final int library_roundedimageview_libraryWebsite = R.string.library_roundedimageview_libraryWebsite;
    public static final int library_roundedimageview_licenseId = R.string.library_roundedimageview_licenseId;
    public static final int library_roundedimageview_repositoryLink = R.string.library_roundedimageview_repositoryLink;

    // u message
    public static final int u_message_setting = R.string.u_message_setting;
    /**
     * The u_message_setting_ constants are independent resource IDs grouped by prefix; removing
     * one screen option still requires removing its field here, or the build fails once the
     * resource is gone.
     */
    public static final int u_message_setting_members = R.string.u_message_setting_members;
    public static final int u_message_setting_add_people = R.string.u_message_setting_add_people;
    public static final int u_message_setting_mute_notifications = R.string.u_message_setting_mute_notifications;
    public static final int u_message_setting_block = R.string.u_message_setting_block;
    public static final int u_message_setting_block_alert_title = R.string.u_message_setting_block_alert_title;
    public static final int u_message_setting_block_alert_description = R.string.u_message_setting_block_alert_description;
    /**
     * The identifiers here and on the next line use the resource's own spelling; a rename must
     * change the resource name and this field together to keep compiling.
     */
    public static final int u_message_setting_block_alert_nagtive_click = R.string.u_message_setting_block_alert_nagtive_click;
    public static final int u_message_setting_block_alert_postive_click = R.string.u_message_setting_block_alert_postive_click;
    public static final int u_message_setting_leave_group = R.string.u_message_setting_leave_group;
    public static final int u_message_setting_done = R.string.u_message_setting_done;
    public static final int u_message_setting_remove = R.string.u_message_setting_remove;

    public static final int u_save = R.string.u_save;
    public static final int u_add_people_title = R.string.u_add_people_title;

    public static final int u_message_title = R.string.u_message_title;
    /**
     * Spelled exactly as its resource is, like every field here; a search for a differently
     * spelled word will not find it.
     */
    public static final int u_chat_list_sub_title_converstations = R.string.u_chat_list_sub_title_converstations;
    public static final int u_chat_list_sub_title_message_requests = R.string.u_chat_list_sub_title_message_requests;
    public static final int u_chat_list_message_requests_more = R.string.u_chat_list_message_requests_more;
    public static final int u_message_requests_sub_title = R.string.u_message_requests_sub_title;

    //search
    public static final int u_search_hint = R.string.u_search_hint;
    /**
     * Unrelated to the search hint above despite sitting next to it; both are plain IDs, and the
     * order of fields has no effect at runtime.
     */
    public static final int u_unsupported_message = R.string.u_unsupported_message;

    //camera
    public static final int u_camera = R.string.u_camera;
    public static final int u_take_a_video = R.string.u_take_a_video;
    /**
     * Java field names and resource names are both case-sensitive, so the capital letters in
     * u_media_Saving and u_media_Saved must stay as they are on both sides.
     */
    public static final int u_media_Saving = R.string.u_media_Saving;
    public static final int u_media_Saved = R.string.u_media_Saved;

    public static final int u_message_is_the_easiest_way_to_chat_and_share_posts = R.string.u_message_is_the_easiest_way_to_chat_and_share_posts;
    public static final int u_add_a_message = R.string.u_add_a_message;
    public static final int u_start_a_conversation = R.string.u_start_a_conversation;
    public static final int u_ping_btn = R.string.u_ping_btn;
    public static final int u_ping_title = R.string.u_ping_title;
    public static final int u_ping_open_btn = R.string.u_ping_open_btn;
    public static final int u_create_group_name_hint = R.string.u_create_group_name_hint;
    /**
     * The u_message_requests_ constants from here through u_message_requests_description_group are
     * each a separate resource. This class does not pair descriptions with their actions, so that
     * pairing lives wherever they are shown.
     */
    public static final int u_message_requests_accept = R.string.u_message_requests_accept;
    public static final int u_message_requests_decline = R.string.u_message_requests_decline;
    public static final int u_message_requests_decline_and_block = R.string.u_message_requests_decline_and_block;
    public static final int u_message_requests_decline_all = R.string.u_message_requests_decline_all;
    public static final int u_message_requests_decline_all_description = R.string.u_message_requests_decline_all_description;
    public static final int u_message_requests_decline_description = R.string.u_message_requests_decline_description;
    public static final int u_message_requests_decline_only_description = R.string.u_message_requests_decline_only_description;
    public static final int u_message_requests_description_dual = R.string.u_message_requests_description_dual;
    public static final int u_message_requests_description_group = R.string.u_message_requests_description_group;
    public static final int u_unread_line_message = R.string.u_unread_line_message;

    /**
     * Like every constant here, its value is copied from R.string when the class is initialized
     * and stays fixed for the life of the process, even if the device language changes later.
     */
    public static final int u_schedule_send = R.string.u_schedule_send;
    public static final int u_sticker_download_fail = R.string.u_sticker_download_fail;
    public static final int u_learn_more = R.string.u_learn_more;
    public static final int u_create = R.string.u_create;
    public static final int u_group = R.string.u_group;
    public static final int u_sticker_view_publisher_website = R.string.u_sticker_view_publisher_website;
    /**
     * u_download, u_downloading and u_downloaded are three separate IDs, so showing a download's
     * state means picking one of them outside this class.
     */
    public static final int u_download = R.string.u_download;
    public static final int u_downloading = R.string.u_downloading;
    public static final int u_downloaded = R.string.u_downloaded;

    public static final int u_now_get_it_free = R.string.u_now_get_it_free;
    public static final int u_update_now = R.string.u_update_now;
    /**
     * The last field in the class; new entries can go anywhere, since neither order nor grouping
     * matters to the resource lookup.
     */
    public static final int u_message_requests_title = R.string.u_message_requests_title;
}
