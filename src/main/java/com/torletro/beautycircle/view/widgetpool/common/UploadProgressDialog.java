/*
 * Shows a modal upload progress dialog with a message, a progress bar and an optional cancel
 * button. Back presses and outside touches cannot close it, so it closes only from code or through
 * the cancel button, and the button acts only once a listener is set. Most setters and getters
 * first check for a missing view, falling back to 0 or false for the values they read.
 */
package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.LayoutRes;
import ui.utility.AnimationHelper;

public class UploadProgressDialog extends Dialog {

    private TextView messageView = null;
    private TextView cancelButton = null;
    private ProgressBar progressBar = null;
    private DialogInterface.OnClickListener cancelListener = null;

    public UploadProgressDialog(Context context) {
        super(context);

        // The no-title feature has to be requested before setContentView, which is why this runs
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(ColorRes.bc_color_transparent);
        }
        setContentView(LayoutRes.bc_dialog_upload);

        messageView = findViewById(BeautyCircleResourceIds.bc_upload_dialog_message);
        cancelButton = findViewById(BeautyCircleResourceIds.bc_upload_dialog_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button does nothing and the dialog stays open; with one,
                // the dialog is dismissed before the listener is called with which set to 0.
                if (cancelListener != null) {
                    dismiss();
                    cancelListener.onClick(UploadProgressDialog.this, 0);
                }
            }
        });
        progressBar = findViewById(BeautyCircleResourceIds.bc_upload_dialog_progressbar);

        // Do not auto close
        setCanceledOnTouchOutside(false);
        AnimationHelper.disableWindowAnimations(this);
    }

    /**
     * Block user press back button to cancel upload.
     */
    @Override
    public void onBackPressed(){

    }

    public void hideCancelButton() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    public boolean isIndeterminate() {
        if (progressBar != null) {
            return progressBar.isIndeterminate();
        }
        return false;
    }

    public void setCancelListener(DialogInterface.OnClickListener clickListener) {
        cancelListener = clickListener;
    }

    /**
     * The bar clamps later setProgress values to this maximum.
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }

    public void setMessage(String message) {
        // A null message is ignored, so the previous text stays.
        if (message == null) {
            return;
        }
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public int getProgress() {
        if (progressBar != null) {
            return progressBar.getProgress();
        }
        return 0;
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }

    }


}
