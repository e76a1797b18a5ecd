package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.torletro.beautycircle.Globals;
import com.pf.common.AppContext;

/**
 * The hints that tell the user points were earned: a dialog with a message on the current screen,
 * or a small hint shown for a moment.
 */
public final class PointHintDialogs {

    private PointHintDialogs() {
    }

    /**
     * Shows the layout as a dialog on the current screen, with the message in the view messageId;
     * a tap closes it. Nothing is shown without a running screen.
     */
    public static void show(int layoutRes, int messageId, int messageRes) {
        Activity activity = Globals.currentActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(layoutRes, null);
        View message = view.findViewById(messageId);
        if (message instanceof TextView) {
            ((TextView) message).setText(messageRes);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /** Shows the layout for a moment near the bottom of the screen. */
    public static void showSmall(int layoutRes) {
        Toast toast = new Toast(AppContext.get());
        toast.setView(LayoutInflater.from(AppContext.get()).inflate(layoutRes, null));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.show();
    }
}
