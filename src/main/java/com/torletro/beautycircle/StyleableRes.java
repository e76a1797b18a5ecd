package com.torletro.beautycircle;

/**
 * The styleables (custom view attribute sets) of the feed library, by name: each field is the
 * styleable of that name in the app's resource table (the R class made by aapt).
 */
public final class StyleableRes {
    public static final int[] PromoteRegisterView = R.styleable.PromoteRegisterView;
    public static final int PromoteRegisterView_bc_promote_view_mode = R.styleable.PromoteRegisterView_bc_promote_view_mode;

    private StyleableRes() {
    }
}
