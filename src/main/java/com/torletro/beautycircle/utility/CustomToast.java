/*
 * Inflates a layout into a Toast using the application context, optionally sets one TextView from
 * a string resource, and places it either by the given gravity and offsets or, when gravity is -1,
 * at a fixed bottom-right position.
 */
package com.torletro.beautycircle.utility;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torletro.beautycircle.DimenIds;
import com.pf.common.AppContext;
import com.pf.common.utility.ResUtils;

public class CustomToast {
    public static void showDefaultToast(final int layoutId) {
        // Zero ids skip the text step, -1 selects bottom-right placement, and duration 0 equals
        // Toast.LENGTH_SHORT.
        showCustomToast(layoutId, 0, 0, -1, 0, 0, 0);
    }

    public static void showCenteredCustomToast(final int layoutId, final int textViewId, final int stringId) {
        showCustomToast(layoutId, textViewId, stringId, Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
    }

    public static void showCustomToast(final int layoutId, final int textViewId, final int stringId, final int gravity, final int xOffset, final int yOffset, final int duration) {
        Context context = AppContext.get();

        View customView = LayoutInflater.from(context).inflate(layoutId, null);

        // Text is set when either id is non-zero, so a caller giving one must give both: the view
        // id must exist in the inflated layout and the string id must be a valid resource, or the
        // lookup fails.
        if (textViewId != 0 || stringId != 0) {
            TextView customTextView = (TextView) customView.findViewById(textViewId);
            customTextView.setText(AppContext.get().getString(stringId));
        }

        Toast customToast = new Toast(context);
        // -1 is the sentinel for no gravity; any other value, including 0, is passed to setGravity
        // as given.
        if (gravity != -1) {
            customToast.setGravity(gravity, xOffset, yOffset);
        } else {
            // No gravity given: place the toast at the bottom right corner.
            customToast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, ResUtils.dimenPx(DimenIds.t5dp),
                    ResUtils.dimenPx(DimenIds.t59dp));
        }
        customToast.setDuration(duration);
        customToast.setView(customView);

        customToast.show();
    }
}
