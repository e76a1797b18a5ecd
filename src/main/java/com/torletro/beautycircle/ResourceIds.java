/*
 * Resource ids of the feed library, each copied from the app's R class under the same name and
 * grouped into nested holders by resource type (Id, IdRes, LayoutRes, StringRes, ColorRes,
 * DimenRes). The classes hold only static fields, and each has a private constructor, so callers
 * read a field directly, such as ResourceIds.LayoutRes.bc_view_waiting_panel. A field holds
 * whatever id R gives its name, so renaming or removing a resource breaks the build here.
 */
package com.torletro.beautycircle;

/**
 * Resource ids of the feed library, grouped by resource type and read by name: each field is the
 * id of that name in the app's resource table (the R class made by aapt). Only the names the code
 * reads through this class are listed.
 */
public final class ResourceIds {
    /**
     * The private constructor keeps this holder from being instantiated; the same pattern repeats
     * in every nested class.
     */
    private ResourceIds() {
    }

    /**
     * View ids (R.id) whose names start with challenge_, plus layout_preview_container.
     */
    public static final class Id {
        public static final int challenge_cancel = R.id.challenge_cancel;
        public static final int challenge_checkbox = R.id.challenge_checkbox;
        public static final int challenge_checkbox_layout = R.id.challenge_checkbox_layout;
        public static final int challenge_edit = R.id.challenge_edit;
        public static final int challenge_image = R.id.challenge_image;
        public static final int challenge_main_layout = R.id.challenge_main_layout;
        public static final int challenge_selection = R.id.challenge_selection;
        public static final int challenge_submit = R.id.challenge_submit;
        public static final int challenge_titile = R.id.challenge_titile;
        public static final int challenge_video_place_holder = R.id.challenge_video_place_holder;
        public static final int challenge_video_switch = R.id.challenge_video_switch;
        public static final int challenge_video_view = R.id.challenge_video_view;
        public static final int layout_preview_container = R.id.layout_preview_container;

        private Id() {
        }
    }

    /**
     * Also R.id view ids, kept apart from Id: the two waiting_ views. Inside ResourceIds, the name
     * IdRes means this nested class and not the top-level IdRes of the same package.
     */
    public static final class IdRes {
        public static final int waiting_cursor = R.id.waiting_cursor;
        public static final int waiting_text = R.id.waiting_text;

        private IdRes() {
        }
    }

    /**
     * Layout ids (R.layout) for the challenge submission view and the waiting panel.
     */
    public static final class LayoutRes {
        public static final int bc_view_challenge_submission = R.layout.bc_view_challenge_submission;
        public static final int bc_view_waiting_panel = R.layout.bc_view_waiting_panel;

        private LayoutRes() {
        }
    }

    /**
     * String ids (R.string): the dialog OK button, the network-off error, and the challenge texts.
     */
    public static final class StringRes {
        public static final int bc_dialog_button_ok = R.string.bc_dialog_button_ok;
        public static final int bc_error_network_off = R.string.bc_error_network_off;
        public static final int challenge_compare_after_text = R.string.challenge_compare_after_text;
        public static final int challenge_compare_before_text = R.string.challenge_compare_before_text;
        public static final int challenge_sign_in_join = R.string.challenge_sign_in_join;
        public static final int challenge_submission_error = R.string.challenge_submission_error;

        private StringRes() {
        }
    }

    /**
     * Color ids (R.color), not resolved color values; a caller still has to look the color up.
     */
    public static final class ColorRes {
        public static final int bc_color_black = R.color.bc_color_black;
        public static final int bc_color_main_edit_highlightborder = R.color.bc_color_main_edit_highlightborder;

        private ColorRes() {
        }
    }

    /**
     * A dimension id (R.dimen) with the name t84dp, kept as it stands.
     */
    public static final class DimenRes {
        public static final int t84dp = R.dimen.t84dp;

        private DimenRes() {
        }
    }
}
