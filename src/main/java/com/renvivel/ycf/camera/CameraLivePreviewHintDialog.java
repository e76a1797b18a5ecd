/*
 * Builds an alert with one OK button from callbacks and a touch flag that must be set before the
 * dialog is created. OK runs the confirm callback; any other way out, such as back or an allowed
 * outside touch, runs the close callback from onDismiss.
 */
package com.renvivel.ycf.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renvivel.ycf.R;

/**
 * Tells, once, that live effects can be turned on: confirming turns them on, closing keeps them
 * off. Each choice runs its callback.
 */
public class CameraLivePreviewHintDialog extends DialogFragment {
    /**
     * These are plain fields, not arguments, so a fragment the system recreates has no callbacks
     * and ignores outside touches.
     */
    private boolean dismissOnTouch;
    private Runnable confirmCallback;
    private Runnable closeCallback;

    public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    public void setConfirmCallback(Runnable confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    public void setCloseCallback(Runnable closeCallback) {
        this.closeCallback = closeCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.camera_preview_skin_smooth)
                .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        final Runnable callback = confirmCallback;
                        // The close callback is for the other ways out only.
                        closeCallback = null;
                        if (callback != null) {
                            callback.run();
                        }
                    }
                })
                .create();
        // With false, an outside touch leaves the dialog open while back still closes it.
        dialog.setCanceledOnTouchOutside(dismissOnTouch);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after every dismissal, OK included; the OK handler nulls closeCallback first so
        // only one callback runs.
        if (closeCallback != null) {
            closeCallback.run();
        }
    }
}
