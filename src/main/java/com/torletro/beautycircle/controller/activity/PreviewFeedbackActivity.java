/*
 * Previews a feedback report and sends it. onCreate reads the extras into fields and fills the
 * preview views. The send button runs a task that builds the request with createFeedbackRequest,
 * adds the images as attachments and checks their total size against the limit. Only then does
 * submit post the request to the config's apiUri. A positive server status sets RESULT_OK, may
 * record the product flag and shows the sent dialog, whose OK closes the screen. The public static
 * helpers hold no state of their own apart from the shared preference flag.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcPreferences;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.utility.ToastUtils;
import com.renvivel.utility.ImageUtils;
import com.pf.common.utility.AppInfoUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.dialogs.AlertDialog;

/**
 * The last step of the feedback flow: shows what will be sent (text, email, device, images) and
 * sends it on the right button. Extras as Intents puts them: "FeedbackConfig", "FeedbackText",
 * "FeedbackEmail", "FeedbackImages", "IsOneOnOne", "extraFilesInZip", "TopBarStyle" /
 * "feedbackPreviewRes". The static helpers are shared with EditFeedbackActivity's direct send.
 */
public class PreviewFeedbackActivity extends BaseActivity {
    private static final String TAG = "PreviewFeedbackActivity";
    /**
     * Preference key under which markBeautyCircleFeedbackSent stores its flag.
     */
    private static final String PREF_BC_FEEDBACK_SENT = "BeautyCircleFeedbackSent";
    /** Attachments are limited to 5 MB in total. */
    private static final long MAX_ATTACHMENT_SIZE = 5242880L;

    /** What the user wrote, before it becomes a request. */
    public static class FeedbackDraft {
        /**
         * Set once by the Builder; extraFiles is the very list the Builder was given.
         */
        public final String question;
        public final String email;
        public final List<String> extraFiles;

        private FeedbackDraft(Builder builder) {
            question = builder.question;
            email = builder.email;
            extraFiles = builder.extraFiles;
        }

        /**
         * Fields that are never set stay null, and createFeedbackRequest copes with null extra
         * files.
         */
        public static class Builder {
            private String question;
            private String email;
            private List<String> extraFiles;

            public Builder setQuestion(String question) {
                this.question = question;
                return this;
            }

            public Builder setEmail(String email) {
                this.email = email;
                return this;
            }

            /** Paths of files sent along (log files, the zip of extra files). */
            public Builder setExtraFiles(List<String> extraFiles) {
                this.extraFiles = extraFiles;
                return this;
            }

            public FeedbackDraft build() {
                return new FeedbackDraft(this);
            }
        }
    }

    /**
     * The request for the draft: the config's app fields, this device's fields, and as attachments
     * the config's log files (when it asks for logs) and the draft's extra files. Null without a
     * config or draft.
     */
    public static NetworkFeedback.FeedbackRequest createFeedbackRequest(FeedbackDraft draft, NetworkFeedback.FeedbackConfig config) {
        // Without a config or a draft there is nothing to address or send, so no request is built.
        if (draft == null || config == null) {
            return null;
        }
        // The request starts from the config; the lines below add the draft and the device fields.
        NetworkFeedback.FeedbackRequest request = new NetworkFeedback.FeedbackRequest(config);
        request.question = draft.question;
        request.email = draft.email;
        request.timezone = TimeZone.getDefault().getID();
        request.lang = AppInfoUtils.getLocaleCode();
        request.platform = "Android";
        request.osVersion = Build.VERSION.RELEASE;
        request.model = Build.MODEL;
        request.vendor = Build.MANUFACTURER;
        // System display metrics give the full screen size, e.g. "1080x2400", independent of this
        // activity's window.
        DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        request.resolution = metrics.widthPixels + "x" + metrics.heightPixels;

        List<String> files = new ArrayList<>();
        // The config's log files are attached only when it asks for logs; the draft's extra files
        // always are.
        if (config.bNeedLog && config.attachmentPath != null) {
            files.addAll(config.attachmentPath);
        }
        if (draft.extraFiles != null) {
            files.addAll(draft.extraFiles);
        }
        for (String path : files) {
            // Null paths and paths that are not regular files are skipped, so a stale path does
            // not fail the send.
            if (path == null || !new File(path).isFile()) {
                continue;
            }
            NetworkFile.Attachment attachment = NetworkFile.createAttachment(Uri.fromFile(new File(path)));
            if (attachment != null) {
                // The list is made on first use, so a request with no attachments keeps a null
                // list.
                if (request.attachments == null) {
                    request.attachments = new ArrayList<>();
                }
                request.attachments.add(attachment);
            }
        }
        return request;
    }

    /** Tells the user the attachments are over 5 MB (callable from any thread). */
    public static void showAttachmentTooLarge(final Activity activity) {
        if (activity == null) {
            return;
        }
        // Called from the background task, so the dialog is built on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a BaseActivity has the spinner to dismiss; other activities just get the
                // dialog.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).dismissWaitingDialog();
                }
                AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(activity);
                builder.useNoTitleStyle();
                builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                builder.setMessage(StringResourceIds.bc_feedback_dialog_file_size_excceed);
                builder.show();
            }
        });
    }

    /** Remembers that feedback on the BeautyCircle product was sent. */
    public static void markBeautyCircleFeedbackSent(boolean sent) {
        // Only a flag is stored; nothing here reads it.
        BcPreferences.getPrefs().putBoolean(PREF_BC_FEEDBACK_SENT, sent);
    }

    /** The "sent" message; its OK closes the screen (whose result is already set). */
    public static void showSubmittedPage(final Activity activity) {
        // A finishing activity gets no dialog, which also avoids showing one over a closing
        // screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(activity);
        builder.setTitle(StringResourceIds.bc_feedback_title_send_ok);
        builder.setMessage(StringResourceIds.bc_feedback_dialog_send_ok);
        builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.show();
    }

    /**
     * Filled from the intent in onCreate and read by the send task and submit.
     */
    private NetworkFeedback.FeedbackConfig feedbackConfig;
    private String feedbackText;
    private String feedbackEmail;
    private ArrayList<Uri> imageFiles;
    private String extraFilesPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        // A caller may supply its own layout; 0 (no extra) means the default one.
        int previewRes = data.getIntExtra("feedbackPreviewRes", 0);
        setContentView(previewRes != 0 ? previewRes : R.layout.bc_activity_preview_feedback);
        setTopBarTitle(StringResourceIds.bc_feedback_preview_title);
        if (getTopBar() != null) {
            getTopBar().showRightButton();
            getTopBar().setRightIconText(R.string.bc_lbl_top_bar_send);
        }

        // A missing config is caught in onRightBtnClick, where sending is refused with a toast.
        feedbackConfig = (NetworkFeedback.FeedbackConfig) data.getSerializableExtra("FeedbackConfig");
        feedbackText = data.getStringExtra("FeedbackText");
        feedbackEmail = data.getStringExtra("FeedbackEmail");
        imageFiles = data.getParcelableArrayListExtra("FeedbackImages");
        extraFilesPath = data.getStringExtra("extraFilesInZip");

        // setText skips ids that the chosen layout lacks, so a custom layout may omit any of these
        // rows.
        setText(BeautyCircleResourceIds.bc_feedback_description, feedbackText);
        setText(BeautyCircleResourceIds.bc_feedback_email, feedbackEmail);
        setText(BeautyCircleResourceIds.bc_feedback_devicemodel, Build.MANUFACTURER + " " + Build.MODEL);
        setText(BeautyCircleResourceIds.bc_feedback_osver, "Android " + Build.VERSION.RELEASE);
        setText(BeautyCircleResourceIds.bc_feedback_appver, feedbackConfig != null ? feedbackConfig.appversion : null);
        // Shows the time of the preview, not the time of sending.
        setText(BeautyCircleResourceIds.bc_feedback_time, DateFormat.getDateTimeInstance().format(new Date()));

        // One view per image, scaled to fit by adjustViewBounds.
        ViewGroup imagePanel = (ViewGroup) findViewById(BeautyCircleResourceIds.bc_feedback_image_panel);
        if (imagePanel != null && imageFiles != null) {
            for (Uri uri : imageFiles) {
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageURI(uri);
                imagePanel.addView(image);
            }
        }
        // An in-layout send button, when present, takes the same path as the top bar's.
        View send = findViewById(BeautyCircleResourceIds.btn_agree_continue);
        if (send != null) {
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightBtnClick(v);
                }
            });
        }
    }

    private void setText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    /** Sends the feedback: builds the request off the main thread, checks the size, submits. */
    @Override
    public void onRightBtnClick(View v) {
        // Without a config there is no endpoint, so the send fails at once.
        if (feedbackConfig == null) {
            ToastUtils.showResource(StringResourceIds.bc_feedback_message_send_fail);
            return;
        }
        // The spinner is dismissed by submit's callbacks, by onFailure, or by
        // showAttachmentTooLarge.
        showWaitingDialog();
        // The task works on its own copy of the image list.
        final ArrayList<Uri> images = imageFiles != null ? new ArrayList<>(imageFiles) : null;
        new PromisedTask<Void, Void, NetworkFeedback.FeedbackRequest>() {
            @Override
            protected NetworkFeedback.FeedbackRequest doInBackground(Void input) {
                // extraFilesPath holds a JSON list of paths; an empty or missing value means no
                // extra files.
                List<String> extraFiles = extraFilesPath != null && !extraFilesPath.isEmpty()
                        ? com.renvivel.model.Model.parseList(String.class, extraFilesPath) : null;
                FeedbackDraft draft = new FeedbackDraft.Builder().setQuestion(feedbackText).setEmail(feedbackEmail)
                        .setExtraFiles(extraFiles).build();
                NetworkFeedback.FeedbackRequest request = createFeedbackRequest(draft, feedbackConfig);
                if (images != null) {
                    for (Uri uri : images) {
                        if (uri == null) {
                            continue;
                        }
                        // Images are compressed with the FeedbackSnapshot setting before they
                        // count toward the size.
                        NetworkFile.Attachment attachment = NetworkFile.createAttachment(uri, ImageUtils.CompressSetting.FeedbackSnapshot);
                        if (attachment == null) {
                            continue;
                        }
                        if (request.attachments == null) {
                            request.attachments = new ArrayList<>();
                        }
                        request.attachments.add(attachment);
                    }
                }
                // Sums every attachment: logs, extra files and images. Three 2 MB files give
                // 6291456 bytes, which is over 5242880, so nothing is sent.
                long size = 0;
                if (request.attachments != null) {
                    for (NetworkFile.Attachment attachment : request.attachments) {
                        size += attachment.size;
                    }
                }
                // Returning null tells onSuccess to send nothing; the dialog has already removed
                // the spinner.
                if (size > MAX_ATTACHMENT_SIZE) {
                    showAttachmentTooLarge(PreviewFeedbackActivity.this);
                    return null;
                }
                return request;
            }
        }.execute(null).done(new PromisedTask.TaskCallback<NetworkFeedback.FeedbackRequest>() {
            @Override
            protected void onSuccess(NetworkFeedback.FeedbackRequest request) {
                if (request != null) {
                    submit(request);
                }
            }

            @Override
            protected void onFailure(int error) {
                dismissWaitingDialog();
                ToastUtils.showResource(StringResourceIds.bc_feedback_message_send_fail);
            }
        });
    }

    private void submit(NetworkFeedback.FeedbackRequest request) {
        // The request goes to the endpoint named by the config, not to a fixed address.
        NetworkFeedback.submit(feedbackConfig.apiUri, request).done(new PromisedTask.TaskCallback<NetworkFeedback.FeedbackResult>() {
            @Override
            protected void onSuccess(NetworkFeedback.FeedbackResult result) {
                dismissWaitingDialog();
                // A reply without the OK status is handled as a failure, so the toast and log are
                // the same as for a network error.
                if (result == null || !NetworkFeedback.FeedbackResult.STATUS_OK.equals(result.status)) {
                    onFailure(-2147483647);
                    return;
                }
                // The result is set before the dialog, so its OK (which finishes) returns
                // RESULT_OK.
                setResult(RESULT_OK);
                // The sent flag is recorded only for feedback on the "BeautyCircle" product.
                if ("BeautyCircle".equals(feedbackConfig.product)) {
                    markBeautyCircleFeedbackSent(true);
                }
                showSubmittedPage(PreviewFeedbackActivity.this);
            }

            @Override
            protected void onFailure(int error) {
                dismissWaitingDialog();
                Log.e(TAG, "feedback not sent: " + error);
                ToastUtils.showResource(StringResourceIds.bc_feedback_message_send_fail);
            }
        });
    }
}
