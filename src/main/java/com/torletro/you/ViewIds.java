/*
 * Declares a final holder of 724 public static final int fields, each set to a literal, with no
 * methods or state, so other code only reads the numbers. Fields are declared in character-code
 * order of their names, with upper-case-initial names before lower-case ones. Their values rise
 * strictly in that same order, from 2131230720 to 2131233779, so no two fields share a value. Each
 * field is a compile-time constant, so javac copies its number into every class that reads it, and
 * a changed value reaches those classes only after they are recompiled.
 */
package com.torletro.you;

/**
 * View id constants.
 */
public final class ViewIds {
    /**
     * ADD holds the smallest value here, and every later field holds a larger one, so sorting by
     * value gives back the declaration order. Its lower-case twin add is a separate field holding
     * 2131231097, which is 377 higher. Java matches identifiers by exact case, so writing one
     * spelling for the other still compiles and silently yields the other number.
     */
    public static final int ADD = 2131230720;
    public static final int ALT = 2131230721;
    /**
     * Values are not contiguous. AboutBackground is 2131230722 and AboutDbLog is 2131230724, a
     * step of 2, and no field here holds 2131230723. Each constant must be named directly;
     * reaching one by adding an offset to a neighbour can land on a number no field holds.
     */
    public static final int AboutBackground = 2131230722;
    public static final int AboutDbLog = 2131230724;
    public static final int AboutDebugModeSelectXmppServer = 2131230725;
    public static final int AboutDebugModeSendData = 2131230726;
    public static final int AboutExportDB = 2131230727;
    public static final int AboutExportSharedPrefs = 2131230728;
    public static final int AboutGcmLog = 2131230729;
    public static final int AboutHeartbeatLog = 2131230730;
    public static final int AboutImportDB = 2131230731;
    public static final int AboutLogcat = 2131230732;
    public static final int AboutNotificationLog = 2131230733;
    /**
     * After AboutNotificationLog (2131230733) the next value is 2131230736, a step of 3, so
     * neighbours in name order are not always neighbours in value.
     */
    public static final int AboutPageBackBtn = 2131230736;
    public static final int AboutPageCloseBtn = 2131230737;
    public static final int AboutPageHeader = 2131230738;
    public static final int AboutPageLegalNoticesArea = 2131230739;
    public static final int AboutPageVersionArea = 2131230740;
    public static final int AboutPageVersionTextView = 2131230741;
    public static final int AboutPingLog = 2131230742;
    public static final int AboutRevision = 2131230743;
    public static final int AboutRevisionTextView = 2131230744;
    /**
     * AboutSendPhotoLog is 2131230748, four above AboutRevisionTextView. The next two steps are 2
     * and then 1, so the gap size between neighbours follows no pattern.
     */
    public static final int AboutSendPhotoLog = 2131230748;
    public static final int AboutUmoduleLog = 2131230750;
    public static final int AboutUnreadCntLog = 2131230751;
    public static final int AboutUserId = 2131230752;
    public static final int AboutUserIdTextView = 2131230753;
    public static final int AboutVoiceCallLog = 2131230757;
    public static final int AboutXMPPLog = 2131230758;
    /**
     * CLEAR (2131230780) is 22 above AboutXMPPLog (2131230758). Ordering is by character code, so
     * every name starting with A comes before every name starting with C, and the whole About
     * group lies below this value.
     */
    public static final int CLEAR = 2131230780;
    public static final int CTRL = 2131230781;
    public static final int ChatAddMemberListView = 2131230783;
    public static final int ChatAddMemberRelativeLayout1 = 2131230784;
    public static final int ChatDialogBackBtn = 2131230785;
    public static final int ChatDialogEditConfirmArea = 2131230786;
    public static final int ChatDialogFragmentArea = 2131230787;
    public static final int ChatDialogListView = 2131230788;
    public static final int ChatDialogMoreBtn = 2131230789;
    public static final int ChatDialogTopBarTitle = 2131230790;
    public static final int ChatDialogTopBarTitleArea = 2131230791;
    public static final int ChatDialogTopBarTitleCount = 2131230792;
    /**
     * ChatDialogheader comes after ChatDialogTopBarTitleCount because lower-case h (104) has a
     * larger character code than upper-case T (84). The ordering ignores word boundaries and
     * capitalisation habits, and the values follow it: 2131230792 then 2131230793.
     */
    public static final int ChatDialogheader = 2131230793;
    /**
     * From ChatMessageAdContentArea (2131230794) to ChatPhotoCommentCntView (2131230810),
     * seventeen names take seventeen consecutive values. Within this block, name order and numeric
     * order match one to one.
     */
    public static final int ChatMessageAdContentArea = 2131230794;
    public static final int ChatMessageAdImage = 2131230795;
    public static final int ChatMessageAdTitle = 2131230796;
    public static final int ChatMessageAvatar = 2131230797;
    public static final int ChatMessageContentArea = 2131230798;
    public static final int ChatMessageContentGifView = 2131230799;
    public static final int ChatMessageContentLayout = 2131230800;
    /**
     * The trailing digit makes ChatMessageContentLayout2 a separate identifier one above
     * ChatMessageContentLayout. The digit does not link the two values in any other way.
     */
    public static final int ChatMessageContentLayout2 = 2131230801;
    public static final int ChatMessageContentPhotoView = 2131230802;
    public static final int ChatMessageContentStickerView = 2131230803;
    public static final int ChatMessageContentTextView = 2131230804;
    public static final int ChatMessageNameTextView = 2131230805;
    public static final int ChatMessageReadCountTextView = 2131230806;
    public static final int ChatMessageSendFail = 2131230807;
    public static final int ChatMessageTimeTextView = 2131230808;
    public static final int ChatMessageUserArea = 2131230809;
    public static final int ChatPhotoCommentCntView = 2131230810;
    public static final int CropOverlayView = 2131230816;
    public static final int DARKEN = 2131230820;
    /**
     * DST through DST_OVER take five consecutive values, 2131230821 to 2131230825. DST comes first
     * because a name that is a prefix of another sorts before it.
     */
    public static final int DST = 2131230821;
    public static final int DST_ATOP = 2131230822;
    public static final int DST_IN = 2131230823;
    public static final int DST_OUT = 2131230824;
    public static final int DST_OVER = 2131230825;
    public static final int EditTextGroupName = 2131230832;
    public static final int FUNCTION = 2131230881;
    public static final int GlideTagId = 2131230886;
    /**
     * The three GroupCreateImageView fields are 2131230887, 2131230888 and 2131230889. Here the
     * suffix equals the distance from GroupCreateImageView0 only because every suffix is a single
     * digit.
     */
    public static final int GroupCreateImageView0 = 2131230887;
    public static final int GroupCreateImageView1 = 2131230888;
    public static final int GroupCreateImageView2 = 2131230889;
    public static final int GroupCreateMemberCheckBox = 2131230890;
    public static final int GroupCreateMemberName = 2131230891;
    /**
     * The underscore in ImageView_image is just part of the identifier. The name sorts by its
     * leading I, between the G and L names, one above GroupCreateMemberName's neighbour run at
     * 2131230897.
     */
    public static final int ImageView_image = 2131230897;
    public static final int LIGHTEN = 2131230898;
    public static final int LinearLayoutFooter = 2131230900;
    public static final int LinearLayoutGroupName = 2131230901;
    /**
     * The four LogBrowser fields form one consecutive block, 2131230902 to 2131230905, ordered
     * Back, File, Header, Top by their first differing letter.
     */
    public static final int LogBrowserBackBtn = 2131230902;
    public static final int LogBrowserFileListView = 2131230903;
    public static final int LogBrowserHeader = 2131230904;
    public static final int LogBrowserTopBarTitle = 2131230905;
    public static final int META = 2131230906;
    /**
     * MULTIPLY (2131230907) and multiply (2131232765) differ only in case and are 1858 apart.
     * Since each is a constant expression, both can serve as distinct case labels in one switch.
     */
    public static final int MULTIPLY = 2131230907;
    public static final int NO_DEBUG = 2131230915;
    public static final int OVERLAY = 2131230934;
    public static final int OpenSourceLicenseContainer = 2131230937;
    public static final int ReplyMessageLayout = 2131230957;
    /**
     * SCREEN is 2131230960 and its lower-case twin screen is 2131233238, a difference of 2278. A
     * comparison against one never matches the other.
     */
    public static final int SCREEN = 2131230960;
    public static final int SHIFT = 2131230961;
    /**
     * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS are 2131230962 to 2131230964. They are unrelated to
     * showCustom through showTitle, which are 2131233326 to 2131233330. Identifiers that differ
     * only in case and underscores still name different numbers.
     */
    public static final int SHOW_ALL = 2131230962;
    public static final int SHOW_PATH = 2131230963;
    public static final int SHOW_PROGRESS = 2131230964;
    public static final int SRC = 2131230965;
    /**
     * SRC through SRC_OVER are the consecutive values 2131230965 to 2131230969. SRC_ATOP is
     * 2131230966 and src_atop is 2131233377, which is 2411 higher. Switching between the upper-
     * and lower-case names therefore changes the number compared.
     */
    public static final int SRC_ATOP = 2131230966;
    public static final int SRC_IN = 2131230967;
    public static final int SRC_OUT = 2131230968;
    public static final int SRC_OVER = 2131230969;
    /**
     * SYM (2131230970) comes before ScrollTextViewBackBtn (2131230972) because upper-case Y (89)
     * has a smaller character code than lower-case c (99).
     */
    public static final int SYM = 2131230970;
    /**
     * The seven ScrollTextView fields hold the consecutive values 2131230972 to 2131230978, in
     * name order Back, Header, Open, Ping, Scroll, Text, Top.
     */
    public static final int ScrollTextViewBackBtn = 2131230972;
    public static final int ScrollTextViewHeader = 2131230973;
    public static final int ScrollTextViewOpenBtn = 2131230974;
    public static final int ScrollTextViewPingBtn = 2131230975;
    public static final int ScrollTextViewScrollView = 2131230976;
    public static final int ScrollTextViewText = 2131230977;
    public static final int ScrollTextViewTopBarTitle = 2131230978;
    public static final int SearchEditText = 2131230979;
    public static final int SearchEditXImage = 2131230980;
    public static final int SearchIconImageView = 2131230981;
    public static final int SelectXmppServerText = 2131230982;
    public static final int SendDataText = 2131230983;
    /**
     * ShowTextInfoTextArea is 2131230991, eight above SendDataText's 2131230983. Even inside the S
     * names the steps vary.
     */
    public static final int ShowTextInfoTextArea = 2131230991;
    public static final int TextContentArea = 2131230993;
    public static final int TextGroupMemberCount = 2131230994;
    public static final int TextViewGroupName = 2131230995;
    public static final int VideoPlaybackBackBtn = 2131231010;
    public static final int VideoPlaybackMoreBtn = 2131231011;
    /**
     * XOR, at 2131231016, is the last upper-case-initial name and so the largest value among them.
     * Every lower-case-initial field that follows holds a larger number.
     */
    public static final int XOR = 2131231016;
    /**
     * accelerate is the first lower-case-initial name, at 2131231023, seven above XOR. Lower-case
     * letters have larger character codes than upper-case ones, so this whole group sorts after
     * the upper-case group.
     */
    public static final int accelerate = 2131231023;
    public static final int acceptButton = 2131231024;
    public static final int accessibility_action_clickable_span = 2131231025;
    /**
     * The accessibility_custom_action fields are 32 names holding the 32 consecutive values
     * 2131231026 to 2131231057. They are ordered as strings, not as numbers.
     */
    public static final int accessibility_custom_action_0 = 2131231026;
    public static final int accessibility_custom_action_1 = 2131231027;
    /**
     * accessibility_custom_action_10 holds 2131231028, two above _0, because string order puts it
     * third, after _0 and _1. The numeric suffix is not an offset from _0.
     */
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
     * accessibility_custom_action_2 holds 2131231038, not 2131231028, because it follows _19 in
     * character order. Within this block, the value minus 2131231026 is the position in name order
     * (here 12), not the suffix.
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
     * Once javac inlines a constant, only the number survives in the reading class, so a log or
     * debugger shows 2131231058 rather than action0. Searching this class by value is the way back
     * to the name.
     */
    public static final int action0 = 2131231058;
    public static final int actionDown = 2131231059;
    public static final int actionDownUp = 2131231060;
    /**
     * actionUp is 2131231063, three above actionDownUp (2131231060) and four above actionDown.
     * Names that read as a pair share no fixed arithmetic relation.
     */
    public static final int actionUp = 2131231063;
    public static final int action_bar = 2131231064;
    public static final int action_bar_activity_content = 2131231065;
    public static final int action_bar_container = 2131231066;
    public static final int action_bar_root = 2131231067;
    public static final int action_bar_spinner = 2131231068;
    public static final int action_bar_subtitle = 2131231069;
    public static final int action_bar_title = 2131231070;
    public static final int action_container = 2131231071;
    public static final int action_context_bar = 2131231072;
    public static final int action_divider = 2131231073;
    public static final int action_image = 2131231074;
    public static final int action_menu_divider = 2131231075;
    public static final int action_menu_presenter = 2131231076;
    public static final int action_mode_bar = 2131231077;
    public static final int action_mode_bar_stub = 2131231078;
    public static final int action_mode_close_button = 2131231079;
    public static final int action_text = 2131231080;
    public static final int actions = 2131231081;
    public static final int activity_chooser_view_content = 2131231082;
    /**
     * add is 2131231097, a step of 15 from activity_chooser_view_content. Because values never
     * repeat, any set of these fields can be used as case labels in one switch without a
     * duplicate-label error.
     */
    public static final int add = 2131231097;
    public static final int adjacent = 2131231106;
    public static final int agree_btn = 2131231109;
    public static final int alertDialog_buttonNegative = 2131231114;
    public static final int alertDialog_buttonNeutral = 2131231115;
    public static final int alertDialog_buttonPositive = 2131231116;
    public static final int alertDialog_buttonsContainer = 2131231117;
    public static final int alertDialog_checkbox = 2131231118;
    public static final int alertDialog_checkbox_message = 2131231119;
    public static final int alertDialog_spinner = 2131231120;
    public static final int alertDialog_text = 2131231121;
    public static final int alertDialog_title = 2131231122;
    /**
     * alertDialog_buttonNegative through alert_dialog_input_edit_text form one consecutive block,
     * 2131231114 to 2131231124, eleven names. The underscore (95) sorts after upper-case T (84)
     * and before lower-case letters, which places alertTitle and alert_dialog_input_edit_text at
     * the end of the block.
     */
    public static final int alertTitle = 2131231123;
    public static final int alert_dialog_input_edit_text = 2131231124;
    public static final int aligned = 2131231125;
    public static final int allStates = 2131231127;
    public static final int always = 2131231128;
    public static final int alwaysScroll = 2131231129;
    public static final int animSticker = 2131231130;
    public static final int animateToEnd = 2131231131;
    public static final int animateToStart = 2131231132;
    public static final int animpngSticker = 2131231133;
    public static final int antiClockwise = 2131231134;
    public static final int anticipate = 2131231135;
    public static final int approved_button = 2131231140;
    public static final int asConfigured = 2131231142;
    public static final int async = 2131231143;
    public static final int auther = 2131231144;
    public static final int auto = 2131231146;
    public static final int autoComplete = 2131231147;
    public static final int autoCompleteToEnd = 2131231148;
    public static final int autoCompleteToStart = 2131231149;
    public static final int auto_fit = 2131231152;
    /**
     * avatar, avatarLayout and avatarMask are the consecutive values 2131231159 to 2131231161,
     * each name a prefix extension of the one before.
     */
    public static final int avatar = 2131231159;
    public static final int avatarLayout = 2131231160;
    public static final int avatarMask = 2131231161;
    public static final int back = 2131231171;
    public static final int background = 2131231174;
    public static final int baseline = 2131231184;
    /**
     * bc_check_box (2131231242) is 58 above baseline (2131231184), and bc_goto_right_text_hint is
     * a further 62 above. The bc_ names are spread thinly over a wide range.
     */
    public static final int bc_check_box = 2131231242;
    public static final int bc_goto_right_text_hint = 2131231304;
    public static final int bc_notification_avatar = 2131231397;
    public static final int bc_notification_avatar_layout = 2131231398;
    /**
     * Within the bc_notification names the values are not consecutive. avatar_layout is 2131231398
     * and group_avatar_1 is 2131231403, five higher, so these fields cannot be reached by indexing
     * from the first one.
     */
    public static final int bc_notification_group_avatar_1 = 2131231403;
    public static final int bc_notification_group_avatar_2 = 2131231404;
    public static final int bc_notification_last_message_desc = 2131231406;
    public static final int bc_notification_main_desc = 2131231407;
    public static final int bc_notification_main_time = 2131231408;
    public static final int bc_notification_member_number = 2131231409;
    public static final int bc_notification_outter = 2131231411;
    public static final int bc_notification_right_image = 2131231414;
    public static final int bc_notification_right_image_mask = 2131231415;
    public static final int bc_notification_right_layout = 2131231417;
    /**
     * bc_unread_dot is 2131231512, which is 95 above bc_notification_right_layout (2131231417).
     */
    public static final int bc_unread_dot = 2131231512;
    public static final int beginning = 2131231556;
    public static final int bestChoice = 2131231557;
    public static final int bevel = 2131231566;
    public static final int blockBtn = 2131231570;
    public static final int blocking = 2131231579;
    public static final int bottom = 2131231586;
    public static final int bounce = 2131231625;
    /**
     * btnBottomDone is 2131231642 and btnCancel 2131231644. No field here holds the number between
     * them, so the btn names are not a dense block.
     */
    public static final int btnBottomDone = 2131231642;
    public static final int btnCancel = 2131231644;
    public static final int btnDownload = 2131231645;
    public static final int buttonDisconnect = 2131231663;
    public static final int buttonPanel = 2131231664;
    public static final int cancel = 2131231689;
    public static final int cancel_action = 2131231690;
    public static final int cancel_btn = 2131231691;
    public static final int carryVelocity = 2131231693;
    public static final int center = 2131231695;
    public static final int chain = 2131231698;
    public static final int chatRoomBadge = 2131231720;
    public static final int chat_album_fragment_item_background = 2131231721;
    public static final int chat_album_fragment_item_text = 2131231722;
    public static final int chat_album_fragment_item_text2 = 2131231723;
    /**
     * checkBox (2131231724) and checkbox (2131231725) differ only in the case of one letter and
     * are one apart. Typing one for the other compiles and yields the neighbouring number instead
     * of an error.
     */
    public static final int checkBox = 2131231724;
    public static final int checkbox = 2131231725;
    public static final int checked = 2131231726;
    public static final int chronometer = 2131231728;
    public static final int circleCnt = 2131231729;
    public static final int clamp = 2131231760;
    public static final int clockwise = 2131231764;
    public static final int close = 2131231765;
    public static final int closest = 2131231770;
    public static final int collapse = 2131231818;
    public static final int collapseActionView = 2131231819;
    public static final int comentFragmentContainer = 2131231855;
    public static final int commentCnt = 2131231856;
    public static final int commentImage = 2131231857;
    public static final int commentStringText = 2131231858;
    public static final int constraint = 2131231889;
    public static final int content = 2131231892;
    public static final int contentArea = 2131231893;
    public static final int contentLayout = 2131231894;
    public static final int contentLayout2 = 2131231895;
    public static final int contentPanel = 2131231896;
    /**
     * contentlayout (2131231898) and contentLayout (2131231894) are four apart. contentLayout2 and
     * contentPanel sit between them, because upper-case L (76) and P (80) sort before lower-case l
     * (108).
     */
    public static final int contentlayout = 2131231898;
    public static final int continuousVelocity = 2131231902;
    public static final int conversationTitle = 2131231903;
    public static final int cos = 2131231905;
    public static final int cover = 2131231915;
    public static final int creatorAvatar = 2131231921;
    public static final int creatorName = 2131231922;
    public static final int currentState = 2131231942;
    public static final int custom = 2131231946;
    public static final int customPanel = 2131231948;
    public static final int custom_toast_container = 2131231949;
    public static final int dateView = 2131231974;
    public static final int decelerate = 2131231978;
    public static final int decelerateAndComplete = 2131231979;
    public static final int decline = 2131231980;
    public static final int declineAll = 2131231981;
    public static final int declineAndBlock = 2131231982;
    public static final int declineButton = 2131231983;
    /**
     * declineButton (2131231983) and decline_button (2131231984) are adjacent but distinct. The
     * underscore variant sorts later because underscore (95) has a larger code than upper-case B
     * (66).
     */
    public static final int decline_button = 2131231984;
    public static final int decor_content_parent = 2131231985;
    public static final int default_activity_button = 2131231986;
    public static final int deltaRelative = 2131231996;
    public static final int description = 2131232000;
    public static final int description1 = 2131232001;
    public static final int description2 = 2131232002;
    public static final int dialogBody = 2131232038;
    public static final int dialogContainer = 2131232041;
    public static final int dialogCustomTitle = 2131232042;
    public static final int dialog_background = 2131232045;
    public static final int dialog_button = 2131232046;
    public static final int disableHome = 2131232051;
    public static final int disabled = 2131232057;
    public static final int displayName = 2131232060;
    public static final int divider = 2131232065;
    public static final int done = 2131232068;
    public static final int download = 2131232070;
    public static final int downloadIcon = 2131232073;
    public static final int downloadPackImageView = 2131232082;
    public static final int downloadPackNameView = 2131232083;
    public static final int downloadStickerProgress = 2131232088;
    /**
     * The eight drag fields hold the consecutive values 2131232093 to 2131232100, ordered
     * Anticlockwise, Clockwise, Down, End, Left, Right, Start, Up.
     */
    public static final int dragAnticlockwise = 2131232093;
    public static final int dragClockwise = 2131232094;
    public static final int dragDown = 2131232095;
    public static final int dragEnd = 2131232096;
    public static final int dragLeft = 2131232097;
    public static final int dragRight = 2131232098;
    public static final int dragStart = 2131232099;
    public static final int dragUp = 2131232100;
    public static final int duration = 2131232107;
    public static final int easeIn = 2131232108;
    public static final int easeInOut = 2131232109;
    public static final int easeOut = 2131232110;
    public static final int east = 2131232111;
    public static final int edit = 2131232112;
    public static final int edit_cancel = 2131232121;
    public static final int edit_done = 2131232128;
    public static final int edit_query = 2131232145;
    public static final int editlayout = 2131232155;
    public static final int emojiLayout = 2131232200;
    public static final int emojiListGridView = 2131232201;
    public static final int emojiListLayout = 2131232202;
    public static final int emoji_category_background = 2131232203;
    public static final int emoji_category_image = 2131232204;
    /**
     * The 21 emojiconView fields hold the consecutive values 2131232205 to 2131232225, in string
     * order. emojiconView10 is 2131232207, directly after emojiconView1.
     */
    public static final int emojiconView0 = 2131232205;
    public static final int emojiconView1 = 2131232206;
    public static final int emojiconView10 = 2131232207;
    public static final int emojiconView11 = 2131232208;
    public static final int emojiconView12 = 2131232209;
    public static final int emojiconView13 = 2131232210;
    public static final int emojiconView14 = 2131232211;
    public static final int emojiconView15 = 2131232212;
    public static final int emojiconView16 = 2131232213;
    public static final int emojiconView17 = 2131232214;
    public static final int emojiconView18 = 2131232215;
    public static final int emojiconView19 = 2131232216;
    /**
     * emojiconView2 is 2131232217, twelve above emojiconView0, because it follows emojiconView19
     * in name order. emojiconView20 comes next at 2131232218.
     */
    public static final int emojiconView2 = 2131232217;
    public static final int emojiconView20 = 2131232218;
    public static final int emojiconView3 = 2131232219;
    public static final int emojiconView4 = 2131232220;
    public static final int emojiconView5 = 2131232221;
    public static final int emojiconView6 = 2131232222;
    public static final int emojiconView7 = 2131232223;
    public static final int emojiconView8 = 2131232224;
    public static final int emojiconView9 = 2131232225;
    public static final int empty_layout_messages = 2131232227;
    public static final int end = 2131232238;
    public static final int end_padder = 2131232239;
    public static final int errorText = 2131232244;
    public static final int eventView = 2131232250;
    public static final int expand_activities_button = 2131232253;
    public static final int expanded_menu = 2131232254;
    public static final int expiration = 2131232255;
    public static final int explode = 2131232256;
    public static final int fast_scroller_bar = 2131232303;
    public static final int fast_scroller_bubble = 2131232304;
    public static final int fast_scroller_handle = 2131232305;
    public static final int fill_height_auto_width = 2131232308;
    public static final int fill_width_align_top = 2131232311;
    public static final int fill_width_and_crop = 2131232312;
    public static final int fill_width_auto_height = 2131232313;
    public static final int fit_center_rotate = 2131232319;
    public static final int flip = 2131232325;
    public static final int forever = 2131232372;
    public static final int fragmentContainer = 2131232373;
    public static final int frost = 2131232426;
    public static final int get_it = 2131232452;
    /**
     * glide_custom_view_target_tag is 2131232455 and GlideTagId is 2131230886. Names that look
     * related still hold values far apart, 1569 here.
     */
    public static final int glide_custom_view_target_tag = 2131232455;
    public static final int gone = 2131232456;
    public static final int grayout = 2131232469;
    public static final int gridView = 2131232470;
    public static final int groupAvatar = 2131232471;
    public static final int groupCreate = 2131232472;
    public static final int groupLayout = 2131232473;
    public static final int groupName = 2131232474;
    public static final int group_divider = 2131232475;
    public static final int header = 2131232483;
    public static final int heartIcon = 2131232485;
    public static final int hintLayout = 2131232487;
    public static final int hintTextView = 2131232488;
    public static final int home = 2131232490;
    public static final int homeAsUp = 2131232491;
    public static final int honorRequest = 2131232493;
    public static final int horizontal = 2131232494;
    /**
     * horizontalLine (2131232495) and horizontal_line (2131232496) are adjacent distinct fields,
     * inside the run horizontal to horizontal_only at 2131232494 to 2131232497.
     */
    public static final int horizontalLine = 2131232495;
    public static final int horizontal_line = 2131232496;
    public static final int horizontal_only = 2131232497;
    public static final int icon = 2131232504;
    public static final int icon1 = 2131232505;
    public static final int icon2 = 2131232506;
    public static final int icon_group = 2131232509;
    public static final int ifRoom = 2131232511;
    public static final int ig_hash_tag_text = 2131232512;
    public static final int ignore = 2131232513;
    public static final int ignoreRequest = 2131232514;
    /**
     * image through imageViewPlay take six consecutive values, 2131232515 to 2131232520.
     */
    public static final int image = 2131232515;
    public static final int imageBorder = 2131232516;
    public static final int imageViewDelete = 2131232517;
    public static final int imageViewMute = 2131232518;
    public static final int imageViewPhoto = 2131232519;
    public static final int imageViewPlay = 2131232520;
    public static final int img_count = 2131232529;
    public static final int img_photo = 2131232530;
    public static final int immediateStop = 2131232531;
    public static final int importImage = 2131232532;
    public static final int included = 2131232535;
    public static final int info = 2131232537;
    public static final int inputBarLayout = 2131232539;
    public static final int inputBarShadow = 2131232540;
    public static final int inputEditText = 2131232541;
    public static final int invisible = 2131232549;
    public static final int italic = 2131232562;
    public static final int itemCheckBox = 2131232564;
    public static final int itemPhotoLibrary = 2131232567;
    public static final int itemTakePhoto = 2131232569;
    public static final int item_disable_mask = 2131232572;
    public static final int item_goto_alert = 2131232575;
    public static final int item_goto_left_text = 2131232576;
    public static final int item_goto_right_text = 2131232577;
    public static final int item_icon_image = 2131232578;
    public static final int item_selected_image = 2131232580;
    public static final int item_switch = 2131232581;
    public static final int item_touch_helper_previous_elevation = 2131232582;
    public static final int jumpToEnd = 2131232583;
    public static final int jumpToStart = 2131232584;
    public static final int layout = 2131232604;
    public static final int layout1 = 2131232605;
    public static final int layout_bottom = 2131232606;
    public static final int layout_divider = 2131232607;
    public static final int layout_title = 2131232609;
    public static final int leaveGroup = 2131232610;
    public static final int left = 2131232611;
    public static final int left_padding = 2131232613;
    public static final int leftsideBtnLayout = 2131232616;
    public static final int likeCnt = 2131232622;
    /**
     * line1 and line3 are adjacent values, 2131232628 and 2131232629. A suffix gap of 2 maps to a
     * value gap of 1, so the digits belong to the name only.
     */
    public static final int line1 = 2131232628;
    public static final int line3 = 2131232629;
    public static final int linear = 2131232630;
    public static final int linearLayout1 = 2131232632;
    public static final int listMode = 2131232633;
    public static final int listView = 2131232634;
    public static final int listViewXmppServer = 2131232635;
    public static final int list_item = 2131232638;
    public static final int loading = 2131232661;
    public static final int lottie_layer_name = 2131232668;
    public static final int maskContainer = 2131232685;
    public static final int match_constraint = 2131232687;
    public static final int match_parent = 2131232688;
    public static final int media_actions = 2131232728;
    /**
     * memberListView through messageTitleBar are thirteen names on the thirteen consecutive values
     * 2131232730 to 2131232742.
     */
    public static final int memberListView = 2131232730;
    public static final int menuFragmentContainer = 2131232731;
    public static final int message = 2131232732;
    public static final int messageBackBtn = 2131232733;
    public static final int messageCreateBtn = 2131232734;
    public static final int messageInputContainer = 2131232735;
    public static final int messageInputLayout = 2131232736;
    public static final int messageListLayout = 2131232737;
    public static final int messageRequestFragmentContainer = 2131232738;
    public static final int messageRequestMoreBtn = 2131232739;
    public static final int messageRequestTitle = 2131232740;
    public static final int messageTitle = 2131232741;
    public static final int messageTitleBar = 2131232742;
    /**
     * middle, mirror and miter are 2131232745, 2131232747 and 2131232749, a steady step of 2 that
     * is not kept elsewhere.
     */
    public static final int middle = 2131232745;
    public static final int mirror = 2131232747;
    public static final int miter = 2131232749;
    public static final int more = 2131232751;
    public static final int more_info = 2131232754;
    public static final int motion_base = 2131232758;
    public static final int multipleChoice = 2131232764;
    public static final int multiply = 2131232765;
    public static final int name = 2131232774;
    public static final int never = 2131232791;
    public static final int neverCompleteToEnd = 2131232792;
    public static final int neverCompleteToStart = 2131232793;
    public static final int newIcon = 2131232796;
    public static final int newMessageText = 2131232797;
    public static final int noConnectionText = 2131232801;
    public static final int noState = 2131232802;
    public static final int no_resize = 2131232804;
    public static final int none = 2131232807;
    public static final int normal = 2131232809;
    public static final int north = 2131232812;
    public static final int notification_background = 2131232818;
    public static final int notification_main_column = 2131232820;
    public static final int notification_main_column_container = 2131232821;
    /**
     * off (2131232824) sorts before on (2131232825) because f comes before n. The two are adjacent
     * values.
     */
    public static final int off = 2131232824;
    public static final int on = 2131232825;
    public static final int onTouch = 2131232828;
    public static final int oval = 2131232834;
    public static final int overshoot = 2131232836;
    public static final int packed = 2131232837;
    public static final int pageIndexContainer = 2131232839;
    public static final int parent = 2131232850;
    public static final int parentPanel = 2131232851;
    public static final int parentRelative = 2131232852;
    public static final int path = 2131232854;
    public static final int pathRelative = 2131232855;
    public static final int pendingGroupListView = 2131232857;
    public static final int percent = 2131232858;
    public static final int pf_dialog_body = 2131232861;
    public static final int photoLibraryImageView = 2131232886;
    public static final int photoLibraryTextView = 2131232887;
    public static final int playTimeText = 2131232915;
    public static final int playbtn = 2131232916;
    public static final int position = 2131232918;
    public static final int postArea = 2131232919;
    public static final int postCircle = 2131232920;
    public static final int postLayout = 2131232921;
    /**
     * preview is 2131233035, which is 114 above postLayout (2131232921), one of the wider steps
     * between neighbours.
     */
    public static final int preview = 2131233035;
    public static final int privacy_policy_btn = 2131233041;
    public static final int privacy_term_title = 2131233042;
    /**
     * progressBar, progress_horizontal and progressbarHorizontal are distinct fields at
     * 2131233095, 2131233098 and 2131233099. They differ only in case and underscores, so the
     * compiler will not catch a mix-up among them.
     */
    public static final int progressBar = 2131233095;
    public static final int progress_circular = 2131233097;
    public static final int progress_horizontal = 2131233098;
    public static final int progressbarHorizontal = 2131233099;
    public static final int publisherArea = 2131233108;
    public static final int publisherText = 2131233109;
    public static final int radio = 2131233110;
    public static final int radio_button = 2131233111;
    public static final int radio_group = 2131233112;
    public static final int realtabcontent = 2131233116;
    public static final int rectangle = 2131233124;
    public static final int rectangles = 2131233125;
    public static final int redownloadLayout = 2131233128;
    public static final int reject_btn = 2131233151;
    public static final int relativeLayout = 2131233152;
    public static final int repeat = 2131233157;
    /**
     * replyAvatar through replyText are six consecutive values, 2131233158 to 2131233163.
     * replylayout sorts after replyText because lower-case l follows upper-case T, and it sits
     * four higher at 2131233167.
     */
    public static final int replyAvatar = 2131233158;
    public static final int replyAvatarMask = 2131233159;
    public static final int replyClose = 2131233160;
    public static final int replyMessage = 2131233161;
    public static final int replyPostThumb = 2131233162;
    public static final int replyText = 2131233163;
    public static final int replylayout = 2131233167;
    public static final int reverseSawtooth = 2131233181;
    public static final int right = 2131233187;
    public static final int right_icon = 2131233191;
    public static final int right_padding = 2131233193;
    public static final int right_side = 2131233196;
    public static final int round = 2131233203;
    public static final int rowHeight = 2131233204;
    public static final int savedHintTextView = 2131233216;
    public static final int savingHintTextView = 2131233218;
    public static final int sawtooth = 2131233219;
    public static final int scheduleSendMask = 2131233237;
    public static final int screen = 2131233238;
    public static final int scrollIndicatorDown = 2131233240;
    public static final int scrollIndicatorUp = 2131233241;
    public static final int scrollView = 2131233242;
    public static final int searchPeopleLayout = 2131233245;
    /**
     * The search_ names are partly contiguous: search_badge and search_bar are 2131233246 and
     * 2131233247, then search_button jumps to 2131233249.
     */
    public static final int search_badge = 2131233246;
    public static final int search_bar = 2131233247;
    public static final int search_button = 2131233249;
    public static final int search_close_btn = 2131233251;
    public static final int search_edit_frame = 2131233252;
    public static final int search_go_btn = 2131233253;
    public static final int search_mag_icon = 2131233255;
    public static final int search_plate = 2131233256;
    public static final int search_src_text = 2131233257;
    public static final int search_text = 2131233264;
    public static final int search_voice_btn = 2131233266;
    public static final int selectFollowerContainer = 2131233272;
    public static final int selectFollowersFragmentContainer = 2131233273;
    public static final int select_dialog_listview = 2131233275;
    public static final int sendBtn = 2131233277;
    public static final int sendingProgressbar = 2131233279;
    public static final int seperator = 2131233281;
    public static final int setting = 2131233284;
    public static final int sharePhotoBtn = 2131233304;
    public static final int sharePostBtn = 2131233305;
    public static final int shareVideoBtn = 2131233310;
    public static final int sharedValueSet = 2131233316;
    public static final int sharedValueUnset = 2131233317;
    public static final int shortcut = 2131233325;
    public static final int showCustom = 2131233326;
    public static final int showHome = 2131233327;
    public static final int showMediaBottomPanel = 2131233328;
    public static final int showMediaTopPanel = 2131233329;
    public static final int showTitle = 2131233330;
    public static final int sin = 2131233332;
    public static final int singleChoice = 2131233333;
    public static final int skipped = 2131233335;
    public static final int south = 2131233349;
    public static final int spacer = 2131233350;
    public static final int spacingHeight = 2131233351;
    public static final int spacingWidthUniform = 2131233352;
    public static final int spline = 2131233358;
    public static final int split_action_bar = 2131233359;
    public static final int spread = 2131233362;
    public static final int spread_inside = 2131233363;
    public static final int spring = 2131233364;
    public static final int square = 2131233374;
    public static final int square_by_height = 2131233375;
    public static final int square_by_width = 2131233376;
    /**
     * src_atop, src_in and src_over are 2131233377 to 2131233379. They share no value with
     * SRC_ATOP, SRC_IN and SRC_OVER, whose values are about 2400 lower.
     */
    public static final int src_atop = 2131233377;
    public static final int src_in = 2131233378;
    public static final int src_over = 2131233379;
    public static final int standard = 2131233380;
    public static final int start = 2131233383;
    public static final int startHorizontal = 2131233384;
    public static final int startVertical = 2131233385;
    public static final int staticLayout = 2131233387;
    public static final int staticPostLayout = 2131233388;
    public static final int staticSticker = 2131233389;
    public static final int statusLayout = 2131233391;
    public static final int status_bar_latest_event_content = 2131233392;
    public static final int stickerBtn = 2131233397;
    public static final int stickerFragmentContainer = 2131233398;
    public static final int stickerInnerMask = 2131233399;
    public static final int stickerListGridView = 2131233400;
    public static final int stickerShopImageButton = 2131233402;
    public static final int stickerShopLayout = 2131233403;
    public static final int stickerShopList = 2131233404;
    /**
     * stickerView0 through stickerView7 hold 2131233405 to 2131233412. With only single-digit
     * suffixes, string order and numeric order agree here, unlike the emojiconView and
     * accessibility_custom_action blocks.
     */
    public static final int stickerView0 = 2131233405;
    public static final int stickerView1 = 2131233406;
    public static final int stickerView2 = 2131233407;
    public static final int stickerView3 = 2131233408;
    public static final int stickerView4 = 2131233409;
    public static final int stickerView5 = 2131233410;
    public static final int stickerView6 = 2131233411;
    public static final int stickerView7 = 2131233412;
    public static final int sticker_category_background = 2131233413;
    public static final int sticker_category_image = 2131233414;
    public static final int sticky_header_container = 2131233415;
    public static final int stop = 2131233417;
    public static final int strong = 2131233421;
    public static final int submenuarrow = 2131233423;
    public static final int submit_area = 2131233426;
    public static final int subtitle = 2131233428;
    public static final int swipe_container = 2131233444;
    public static final int symbolleft = 2131233445;
    public static final int symbolright = 2131233446;
    public static final int tabMode = 2131233448;
    public static final int tabcontent = 2131233457;
    public static final int tabhost = 2131233458;
    public static final int tabs = 2131233459;
    public static final int tabsNewIcon = 2131233460;
    /**
     * The first four tag_accessibility fields are consecutive, 2131233462 to 2131233465.
     * tag_imageID then jumps to 2131233469 and tag_mediaID to 2131233471.
     */
    public static final int tag_accessibility_actions = 2131233462;
    public static final int tag_accessibility_clickable_spans = 2131233463;
    public static final int tag_accessibility_heading = 2131233464;
    public static final int tag_accessibility_pane_title = 2131233465;
    public static final int tag_imageID = 2131233469;
    public static final int tag_mediaID = 2131233471;
    public static final int tag_screen_reader_focusable = 2131233480;
    public static final int tag_transition_group = 2131233482;
    public static final int tag_unhandled_key_event_manager = 2131233483;
    public static final int tag_unhandled_key_listeners = 2131233484;
    public static final int tag_videoID = 2131233485;
    public static final int takePhotoImageView = 2131233487;
    public static final int takePhotoTextView = 2131233488;
    public static final int terms_of_use_btn = 2131233498;
    public static final int text = 2131233503;
    public static final int text2 = 2131233504;
    public static final int textIcon = 2131233514;
    public static final int textSpacerNoButtons = 2131233515;
    public static final int textSpacerNoTitle = 2131233516;
    public static final int textView1 = 2131233518;
    public static final int time = 2131233534;
    public static final int title = 2131233536;
    public static final int titleDividerNoCustom = 2131233538;
    public static final int title_template = 2131233541;
    public static final int toDetail = 2131233542;
    public static final int to_top_btn = 2131233543;
    public static final int toastText = 2131233544;
    public static final int token_complete = 2131233547;
    public static final int top = 2131233553;
    public static final int topPanel = 2131233557;
    public static final int totalTimeText = 2131233588;
    public static final int triangle = 2131233598;
    public static final int ttl = 2131233603;
    public static final int txt_name = 2131233610;
    public static final int txt_title = 2131233611;
    public static final int txt_token = 2131233612;
    /**
     * u_chat_list_fragment through u_linearlayout_create_group are 2131233613 to 2131233615.
     * unchecked follows at 2131233616 because underscore (95) sorts before n (110).
     */
    public static final int u_chat_list_fragment = 2131233613;
    public static final int u_delete_btn = 2131233614;
    public static final int u_linearlayout_create_group = 2131233615;
    public static final int unchecked = 2131233616;
    public static final int uniform = 2131233618;
    public static final int up = 2131233621;
    public static final int update_text = 2131233622;
    public static final int useLogo = 2131233625;
    /**
     * vertical is 2131233690, which is 65 above useLogo (2131233625).
     */
    public static final int vertical = 2131233690;
    public static final int vertical_only = 2131233691;
    public static final int videoControlView = 2131233694;
    public static final int videoPauseButton = 2131233696;
    public static final int videoPlayButton = 2131233697;
    public static final int videoPlaybackBottomPanel = 2131233701;
    public static final int videoPlaybackTopPanel = 2131233702;
    public static final int videoSeeker = 2131233710;
    public static final int videoView = 2131233711;
    public static final int video_cancel_button = 2131233713;
    public static final int video_delete_button = 2131233714;
    public static final int video_duration = 2131233716;
    public static final int video_save_button = 2131233720;
    public static final int video_send_button = 2131233721;
    public static final int view1 = 2131233723;
    public static final int viewPagerLayout = 2131233724;
    public static final int viewSwitcher = 2131233725;
    public static final int view_transition = 2131233729;
    public static final int viewpager = 2131233734;
    /**
     * visible (2131233748), invisible (2131232549) and gone (2131232456) are far apart. Their
     * order by value, gone below invisible below visible, follows spelling alone.
     */
    public static final int visible = 2131233748;
    public static final int voiceRecordFragmentContainer = 2131233750;
    public static final int waitingCursor = 2131233752;
    public static final int weak = 2131233758;
    public static final int west = 2131233762;
    public static final int whiteCover = 2131233763;
    public static final int withText = 2131233765;
    /**
     * wrap, wrap_content and wrap_content_constrained are consecutive at 2131233766 to 2131233768,
     * each name extending the one before.
     */
    public static final int wrap = 2131233766;
    public static final int wrap_content = 2131233767;
    public static final int wrap_content_constrained = 2131233768;
    public static final int x_left = 2131233778;
    /**
     * x_right holds the largest value here, 2131233779. That is 3059 above ADD and 16249868 below
     * Integer.MAX_VALUE, so every field is a positive int.
     */
    public static final int x_right = 2131233779;
}
