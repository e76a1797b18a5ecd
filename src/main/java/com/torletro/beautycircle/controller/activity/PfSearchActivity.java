package com.torletro.beautycircle.controller.activity;

/**
 * The search screen the feed opens (BeautyCircle.getSearchActivityClass). Started with the
 * "ChoosePostMode" extra, a tapped post is handed back to the caller (result "Post") instead of
 * being opened.
 */
public class PfSearchActivity extends PfPageSearchActivity {

    /** A tapped post goes back to the caller. */
    public boolean isChoosePostMode() {
        return getIntent() != null && getIntent().getBooleanExtra("ChoosePostMode", false);
    }
}
