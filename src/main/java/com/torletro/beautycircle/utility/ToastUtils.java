package com.torletro.beautycircle.utility;

import android.view.Gravity;

import com.pf.common.AppContext;

/**
 * The feed library's toasts. They go through the app's shared toast (ui.utility.ToastUtils), so a new
 * toast replaces the one still on screen, and debug toasts show in developer mode only.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showDebug(CharSequence text) {
        ui.utility.ToastUtils.showDebug(text);
    }

    public static void showText(CharSequence text) {
        ui.utility.ToastUtils.showText(text);
    }

    public static void showResource(int resId) {
        ui.utility.ToastUtils.showResource(resId);
    }

    /**
     * The text of the string resource, in the middle of the screen.
     */
    public static void showCenterToast(int resId) {
        ui.utility.ToastUtils.createBuilder()
                .setText(AppContext.get().getResources().getText(resId))
                .setGravity(Gravity.CENTER)
                .show();
    }
}
