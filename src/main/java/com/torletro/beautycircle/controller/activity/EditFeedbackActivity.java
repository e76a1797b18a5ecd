/*
 * Collects a feedback text, a contact email and optional gallery images, then either submits them
 * at once or hands them on to a preview step. onCreate reads the setup from intent extras, fills
 * in defaults and wires the buttons. onRightBtnClick validates the input, prefixes the text with
 * the rating and prefill, and gathers the image Uris. With skipPreviewPage set, submitFeedback
 * builds the request and its attachments in a PromisedTask, and sendFeedback posts it to the
 * config's apiUri, closing the waiting dialog in each callback; otherwise launchNextStep starts
 * the next screen through Intents.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.network.NetworkFeedback;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.ToastUtils;
import com.torletro.beautycircle.view.widgetpool.common.FeedbackImageItem;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.utility.ImageUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.AppInfoUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResUtils;
import com.pf.common.utility.StringUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import w.TintableImageView;
import app.dialogs.AlertDialog;

public class EditFeedbackActivity extends BaseActivity {
    /**
     * Process-wide and separate from the instance field below: this class reads its own config
     * from the intent, and the static one is only handed out through getFeedbackConfig.
     */
    private static NetworkFeedback.FeedbackConfig sharedFeedbackConfig = null;
    /**
     * Comes from the FeedbackConfig extra and may be null; a null config keeps the default hint
     * and is passed on to the request builder as it is.
     */
    private NetworkFeedback.FeedbackConfig feedbackConfig;
    private String extraFilesPath = null;
    /**
     * One entry per picked image, in pick order; entries whose Uri is null are skipped when the
     * Uris are collected.
     */
    private ArrayList<FeedbackImageItem> imageItems = new ArrayList<>();
    /**
     * previewRes, isOneOnOne and topBarStyle are only passed through to launchNextStep, except
     * that topBarStyle 1 also recolours the top bar in onCreate.
     */
    private boolean isOneOnOne = false;
    private int previewRes = 0;
    private int topBarStyle;
    /**
     * Defaults to true when the extra is missing, so the feedback is sent from this screen unless
     * a caller asks for the preview page.
     */
    private boolean skipPreviewPage;
    /**
     * Zero or less means no rating prefix is added to the text.
     */
    private int ratingValue;
    private String prefillDescription;
    private EditText feedbackText;
    private TextView emailText;
    private String faqUrl;
    private String privacyPageUrl;
    private String termsOfServiceUrl;

    /**
     * Records the item in imageItems and appends its view to the image panel, so list order
     * matches panel order; the caller sets the Uri afterwards.
     */
    private FeedbackImageItem addImageItem() {
        FeedbackImageItem item = new FeedbackImageItem(this, false);
        imageItems.add(item);

        ViewGroup imagePanel = (ViewGroup) findViewById(BeautyCircleResourceIds.edit_feedback_image_panel);
        imagePanel.addView(item.createView(LayoutInflater.from(this), imagePanel, null));
        return item;
    }

    public static NetworkFeedback.FeedbackConfig getFeedbackConfig() {
        return sharedFeedbackConfig;
    }

    /** The host app hands on its feedback config here, for the feed's screens that open feedback without one. */
    public static void setFeedbackConfig(NetworkFeedback.FeedbackConfig config) {
        sharedFeedbackConfig = config;
    }

    /**
     * Gives the top bar a black background with a white title and back icon; each view is skipped
     * if the current layout lacks it.
     */
    private void applyTopBarStyle() {
        View topBarPanel = findViewById(BeautyCircleResourceIds.include_topbar_panel);
        if (topBarPanel != null) {
            topBarPanel.setBackgroundResource(ColorRes.bc_color_black);
        }

        TextView title = (TextView) findViewById(BeautyCircleResourceIds.edit_feedback_title);
        if (title != null) {
            title.setTextColor(ResUtils.getColorCompat(ColorRes.bc_color_white));
        }

        TintableImageView backButton = (TintableImageView) findViewById(BeautyCircleResourceIds.edit_feedback_back);
        if (backButton != null) {
            backButton.setColorFilter(ContextCompat.getColor(this, ColorRes.bc_topbar_btn_icon_white));
        }
    }

    /**
     * The draft and the request are built inside the task, so a throw there, such as the
     * null-request check, reaches the onFailure callback below. imageFiles may be null.
     */
    private void submitFeedback(final ArrayList<Uri> imageFiles, final String text, final String email, final NetworkFeedback.FeedbackConfig feedbackConfig) {
        new PromisedTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void input) {
                // Stays null when no extraFilesPath was given; otherwise the string is parsed as a
                // list of strings by Model.parseList.
                ArrayList<String> subFiles = null;
                if (!StringUtils2.isEmpty(extraFilesPath)) {
                    subFiles = Model.parseList(String.class, extraFilesPath);
                }
                PreviewFeedbackActivity.FeedbackDraft.Builder draftBuilder = new PreviewFeedbackActivity.FeedbackDraft.Builder();
                draftBuilder.setQuestion(text);
                draftBuilder.setEmail(email);
                draftBuilder.setExtraFiles(subFiles);
                PreviewFeedbackActivity.FeedbackDraft feedbackDraft = draftBuilder.build();

                // Fails right here if no request could be built from the draft and config; the
                // callback below then ends the wait.
                NetworkFeedback.FeedbackRequest request = Objects.requireNonNull(PreviewFeedbackActivity.createFeedbackRequest(feedbackDraft, feedbackConfig));

                // Each Uri is removed from imageFiles as it is read, so the caller's list ends
                // empty. Null Uris, and Uris for which createAttachment returns null, are dropped
                // without failing the send.
                if (imageFiles != null && !imageFiles.isEmpty()) {
                    // createFeedbackRequest may already have set attachments; the new images are
                    // appended to that list.
                    if (request.attachments == null) {
                        request.attachments = new ArrayList<>();
                    }
                    for (Iterator<Uri> it = imageFiles.iterator(); it.hasNext(); ) {
                        Uri uri = it.next();
                        it.remove();
                        if (uri == null) {
                            continue;
                        }
                        NetworkFile.Attachment item = NetworkFile.createAttachment(uri, ImageUtils.CompressSetting.FeedbackSnapshot);
                        if (item == null) {
                            continue;
                        }
                        request.attachments.add(item);
                    }
                }

                // Sums every attachment, including any the request came with. E.g. 3,000,000 +
                // 2,300,000 = 5,300,000 bytes, which is above 5,242,880, so the too-large message
                // is shown and nothing is sent.
                long attachmentSize = 0;
                if (request.attachments != null) {
                    for (NetworkFile.Attachment attachment : request.attachments) {
                        attachmentSize += attachment.size;
                    }
                    Log.d("Attachment size: ", attachmentSize);
                    // Attachments are limited to 5 MB in total
                    if (attachmentSize > 5242880L) {
                        PreviewFeedbackActivity.showAttachmentTooLarge(EditFeedbackActivity.this);
                        return null;
                    }
                }
                // Only reached within the size limit; from here sendFeedback's callbacks close the
                // waiting dialog.
                sendFeedback(feedbackConfig, request);
                return null;
            }
        }.execute(null).done(new PromisedTask.TaskCallback<Void>() {
            @Override
            protected void onFailure(int error) {
                // No request could be built (e.g. no feedback config yet): the wait ends and the
                // user is told it was not sent.
                dismissWaitingDialog();
                ToastUtils.showResource(StringResourceIds.bc_feedback_message_send_fail);
            }
        });
    }

    private void sendFeedback(final NetworkFeedback.FeedbackConfig feedbackConfig, NetworkFeedback.FeedbackRequest request) {
        PromisedTask<?, ?, NetworkFeedback.FeedbackResult> submitTask = NetworkFeedback.submit(feedbackConfig.apiUri, request);
        submitTask.done(new PromisedTask.TaskCallback<NetworkFeedback.FeedbackResult>() {
            @Override
            protected void onSuccess(NetworkFeedback.FeedbackResult result) {
                dismissWaitingDialog();
                String status = result == null ? "" : result.status;
                // A null result or any status other than "OK" goes through onFailure, so the user
                // gets the send-fail toast. dismissWaitingDialog runs again there.
                if (!"OK".equals(status)) {
                    onFailure(-2147483647);
                    return;
                }

                // RESULT_OK tells the caller the feedback went out; a config whose product is
                // "BeautyCircle" also records the sent flag before the submitted page is shown.
                EditFeedbackActivity.this.setResult(RESULT_OK);
                if ("BeautyCircle".equals(feedbackConfig.product)) {
                    PreviewFeedbackActivity.markBeautyCircleFeedbackSent(true);
                }

                PreviewFeedbackActivity.showSubmittedPage(EditFeedbackActivity.this);
            }

            @Override
            protected void onCancelled() {
                dismissWaitingDialog();
                super.onCancelled();
            }

            @Override
            protected void onFailure(int error) {
                dismissWaitingDialog();
                super.onFailure(error);
                ToastUtils.showResource(StringResourceIds.bc_feedback_message_send_fail);
            }
        });
    }

    /**
     * A non-zero topBarStyle picks the styled screen, which gets no previewRes; zero picks the
     * preview screen with previewRes. extraFilesPath is passed along in both cases.
     */
    protected void launchNextStep(int topBarStyle, NetworkFeedback.FeedbackConfig feedbackConfig, String text, String email, ArrayList<Uri> imageFiles, int previewRes, boolean isOneOnOne) {
        if (topBarStyle != 0) {
            Intents.startFeedbackWithStyle(this, topBarStyle, feedbackConfig, text, email, imageFiles, isOneOnOne, extraFilesPath);
        } else {
            Intents.startFeedbackWithPreview(this, feedbackConfig, text, email, imageFiles, previewRes, isOneOnOne, extraFilesPath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageData) {
        super.onActivityResult(requestCode, resultCode, imageData);

        // 48138 is the request code imageButtonClickListener starts the gallery picker with. Each
        // OK result adds one image item, even when the returned Uri is null, and such an item is
        // skipped at submit.
        if (requestCode == 48138) {
            if (resultCode == RESULT_OK) {
                Uri uri = imageData.getData();
                {
                    FeedbackImageItem item = addImageItem();
                    item.setImageUri(uri);
                }
            } else {
                Log.i("User canceled PickFromGallery");
            }
        } else if (requestCode == 48160 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            onBack();
        }
    }

    /**
     * Each tap opens the gallery picker once; the picked image comes back through
     * onActivityResult.
     */
    private View.OnClickListener imageButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogUtils.pickFromGallery(EditFeedbackActivity.this, 48138);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBack();
        }
    };

    private View.OnClickListener rightButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRightBtnClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();

        // A non-zero feedbackEditRes replaces the default layout; it is set before any
        // findViewById below, which looks its views up.
        int feedbackEditRes = data.getIntExtra("feedbackEditRes", 0);
        setContentView(feedbackEditRes != 0 ? feedbackEditRes : LayoutRes.bc_activity_edit_feedback);

        feedbackConfig = (NetworkFeedback.FeedbackConfig) data.getSerializableExtra("FeedbackConfig");
        previewRes = data.getIntExtra("feedbackPreviewRes", 0);
        isOneOnOne = data.getBooleanExtra("IsOneOnOne", false);
        topBarStyle = data.getIntExtra("TopBarStyle", 0);

        // extra files is the path of zip file.
        extraFilesPath = data.getStringExtra("extraFilesInZip");
        skipPreviewPage = data.getBooleanExtra("skipPreviewPage", true);

        // Ratings feedback extras.
        ratingValue = data.getIntExtra("ratingValue", 0);
        prefillDescription = data.getStringExtra("FeedbackPrefillDes");
        privacyPageUrl = data.getStringExtra("FeedbackPrivacyPageUrl");
        termsOfServiceUrl = data.getStringExtra("FeedbackTermsOfServiceUrl");

        feedbackText = (EditText) findViewById(BeautyCircleResourceIds.edit_feedback_text);
        emailText = (TextView) findViewById(BeautyCircleResourceIds.edit_feedback_email);

        // The FAQ banner is made visible only when the deeplink string is non-empty, the layout
        // has the banner and PackageUtils.isYmk() is false; otherwise its layout visibility is
        // left unchanged.
        faqUrl = ResUtils.getString(StringResourceIds.app_faq_deeplink);
        if (!TextUtils.isEmpty(faqUrl)) {
            View faqBanner = findViewById(BeautyCircleResourceIds.faq_banner);
            if (faqBanner != null) {
                if (!PackageUtils.isYmk()) {
                    faqBanner.setVisibility(View.VISIBLE);
                    faqBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(faqUrl));
                            startActivity(intent);
                        }
                    });
                }
            }
        }

        if (topBarStyle == 1) {
            applyTopBarStyle();
        }

        // URLs from the caller take priority; an empty or missing one falls back to the resource
        // pattern filled with the app version. Both URLs then fill the notice pattern, formatted
        // with Locale.US, and the result is shown as spanned text.
        final TextView tvGdprNotice = findViewById(BeautyCircleResourceIds.tv_gdpr_notice);
        String url1 = !TextUtils.isEmpty(privacyPageUrl) ? privacyPageUrl : String.format(ResUtils.getString(StringResourceIds.bc_url_privacy_policy), AppInfoUtils.getVersionName()),
                url2 = !TextUtils.isEmpty(termsOfServiceUrl) ? termsOfServiceUrl : String.format(ResUtils.getString(StringResourceIds.bc_url_terms_of_service), AppInfoUtils.getVersionName());
        tvGdprNotice.setText(StringUtils2.toSpanned(String.format(Locale.US, ResUtils.getString(StringResourceIds.bc_feedback_gdpr_notice), url1, url2)));

        if (feedbackText != null) {
            String hintText = getResources().getString(StringResourceIds.bc_feedback_hint);
            // The second hint is used only when a config exists and its bNeedLog is false; a null
            // config keeps the first hint.
            if (null != feedbackConfig && !feedbackConfig.bNeedLog) {
                hintText = getResources().getString(StringResourceIds.bc_feedback_hint2);
            }
            feedbackText.setHint(hintText);
        }

        if (emailText != null) {
            UserInfo userInfo = AccountManager.getUserInfo();
            // The email is prefilled only from a non-null, non-empty account address.
            if (userInfo != null && userInfo.email != null && !userInfo.email.isEmpty()) {
                emailText.setText(userInfo.email);
            }
        }

        {
            View v = findViewById(BeautyCircleResourceIds.edit_feedback_image_btn);
            if (v != null) {
                v.setOnClickListener(imageButtonClickListener);
            }
        }
        {
            View v = findViewById(BeautyCircleResourceIds.edit_feedback_back);
            if (v != null) {
                v.setOnClickListener(backClickListener);
            }
        }
        TextView v = (TextView) findViewById(BeautyCircleResourceIds.btn_agree_continue);
        if (v != null) {
            // The label matches what a tap does: submit at once when skipPreviewPage is set,
            // continue to the preview otherwise.
            v.setText(ResUtils.getString(skipPreviewPage ? StringResourceIds.bc_feedback_agree_submit : StringResourceIds.bc_feedback_agree_continue));
            v.setOnClickListener(rightButtonClickListener);
        }
        // allowNavigation is an inherited flag; it is cleared here for the isYmk package.
        if (PackageUtils.isYmk()) {
            allowNavigation = false;
        }
    }

    /**
     * Checks the text first, then the email, then collects the images; a failed check shows a
     * one-button dialog and returns before anything is sent or launched.
     */
    @Override
    public void onRightBtnClick(View v) {
        String text = null;
        // With no text field, the text stays null and is passed on as null.
        if (feedbackText != null) {
            text = feedbackText.getText().toString();
            if (text.isEmpty()) {
                AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(this);
                builder.useNoTitleStyle();
                builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                builder.setMessage(StringResourceIds.bc_feedback_dialog_missing_description);
                builder.show();
                return;
            }
            // The rating prefix is added first and the prefill second, so the prefill ends up
            // outermost. E.g. rating 4, prefill "Crash" and input "slow" give
            // "(Crash)(4-star)slow".
            if (ratingValue > 0) {
                text = "(" + ratingValue + "-star)" + text;
            }
            if (!TextUtils.isEmpty(prefillDescription)) {
                text = "(" + prefillDescription + ")" + text;
            }
        }

        String email = null;
        // An empty string, or one that fails Patterns.EMAIL_ADDRESS, is rejected; with no email
        // field, email stays null and is not checked.
        if (emailText != null) {
            email = emailText.getText().toString();
            if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(this);
                builder.useNoTitleStyle();
                builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, null);
                builder.setMessage(StringResourceIds.bc_feedback_dialog_missing_email);
                builder.show();
                return;
            }
        }
        ArrayList<Uri> imageFiles = null;
        // imageFiles is null when no image was added, and an empty list when items exist but none
        // of them holds a Uri.
        if (!CollectionUtils.isEmpty(imageItems)) {
            imageFiles = new ArrayList<>();
            for (FeedbackImageItem item : imageItems) {
                if (item != null && item.getImageUri() != null) {
                    imageFiles.add(item.getImageUri());
                }
            }
        }

        // The waiting dialog is shown before the send starts; the callbacks in submitFeedback and
        // sendFeedback dismiss it.
        if (skipPreviewPage) {
            showWaitingDialog();
            submitFeedback(imageFiles, text, email, feedbackConfig);
        } else {
            launchNextStep(topBarStyle, feedbackConfig, text, email, imageFiles, previewRes, isOneOnOne);
        }
    }
}
