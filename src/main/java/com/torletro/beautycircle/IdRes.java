package com.torletro.beautycircle;

/**
 * View ids of the feed library, by name: each field is the id of that name in the app's resource
 * table (the R class made by aapt).
 */
public final class IdRes {
    public static final int bc_flexible_recyclerview = R.id.bc_flexible_recyclerview;
    public static final int bc_flexible_swipe_refresh_layout = R.id.bc_flexible_swipe_refresh_layout;

    private IdRes() {
    }
}
