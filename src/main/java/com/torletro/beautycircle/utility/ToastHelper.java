/*
 * Creates toast builders preset with a shared text color and background, then shows text from a
 * resource or a given CharSequence, centered in one variant and with the builder's default
 * placement otherwise.
 */
package com.torletro.beautycircle.utility;

import android.view.Gravity;

import com.pf.common.AppContext;
import ui.utility.ToastUtils.ToastBuilder;

public class ToastHelper {
    /**
     * Held as Integer rather than int, so when no value is held a null is passed straight to the
     * builder.
     */
    private static Integer toastTextColor;
    private static Integer toastBackground;

    public static ToastBuilder newToastBuilder() {
        ToastBuilder builder = new ToastBuilder();
        builder.setBackgroundDrawable(toastBackground);
        builder.setTextColor(toastTextColor);
        return builder;
    }

    public static void showCenterToast(final int resId) {
        ToastBuilder builder = newToastBuilder();
        builder.setGravity(Gravity.CENTER);
        // getText keeps any styling spans in the resource, which getString would drop.
        builder.setText(AppContext.get().getResources().getText(resId));
        builder.show();
    }

    public static void showToastResource(final int resId) {
        ToastBuilder builder = newToastBuilder();
        builder.setText(AppContext.get().getResources().getText(resId));
        builder.show();
    }

    public static void showToastText(final CharSequence text) {
        ToastBuilder builder = newToastBuilder();
        builder.setText(text);
        builder.show();
    }

}
