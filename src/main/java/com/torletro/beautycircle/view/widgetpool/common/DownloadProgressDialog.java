package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringResourceIds;

/**
 * The dialog shown while a cloud album photo or video is saved to the device: a busy bar, the
 * message ("downloading"; "photo saved" or "video saved" as it closes on completion) and a cancel button
 * that cancels the dialog (its cancel listener stops the download).
 */
public class DownloadProgressDialog extends Dialog {

    private boolean videoMode;
    private TextView messageView;
    private ProgressBar progressBar;

    public DownloadProgressDialog(Context context) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_dialog_download_progress);
        messageView = (TextView) findViewById(BeautyCircleResourceIds.bc_upload_dialog_message);
        progressBar = (ProgressBar) findViewById(BeautyCircleResourceIds.bc_upload_dialog_progressbar);
        findViewById(BeautyCircleResourceIds.bc_upload_dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each show starts as "downloading".
        progressBar.setVisibility(View.VISIBLE);
        messageView.setText(StringResourceIds.downloading);
    }

    /** Whether the file being saved is a video (the completion message says so). */
    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    /**
     * The file is saved: the message tells so and the dialog closes (dismissed, so the cancel
     * listener does not run).
     */
    public void complete() {
        if (messageView != null) {
            progressBar.setVisibility(View.GONE);
            messageView.setText(videoMode ? StringResourceIds.video_saved : StringResourceIds.photo_saved);
        }
        dismiss();
    }
}
