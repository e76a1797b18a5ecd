package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.core.content.FileProvider;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.pf.common.utility.PromisedTask;

import java.io.File;

/**
 * The feed library's standard dialogs and its empty/retry page.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    private static boolean canShow(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * A dialog with a title, a message and up to two buttons (a null text leaves the button out).
     */
    public static AlertDialog showDialog(Activity activity, String title, String message,
                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                         boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        if (!canShow(activity)) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        return builder.show();
    }

    public static AlertDialog showDialog(Activity activity, String title, String message,
                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                         String positiveText, DialogInterface.OnClickListener positiveListener) {
        return showDialog(activity, title, message, negativeText, negativeListener, positiveText, positiveListener, true, null);
    }

    /**
     * An error dialog whose only button (OK) runs the listener; it cannot be cancelled, so the
     * listener always runs.
     */
    public static AlertDialog showDialog(Activity activity, String title, String message,
                                         DialogInterface.OnClickListener okListener) {
        return showDialog(activity, title, message, null, null,
                activity != null ? activity.getString(StringResourceIds.bc_dialog_button_ok) : null, okListener, false, null);
    }

    /** An alert with the message of the string resource and OK. */
    public static AlertDialog showAlert(Activity activity, int messageRes) {
        if (!canShow(activity)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(StringResourceIds.bc_dialog_button_ok, null)
                .show();
    }

    /** The network error (networkError) or the general error dialog. */
    public static AlertDialog showErrorDialog(Activity activity, boolean networkError) {
        if (!canShow(activity)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle(StringResourceIds.bc_dialog_title_error)
                .setMessage(networkError ? StringResourceIds.bc_error_network_off : StringResourceIds.bc_error_network_error)
                .setPositiveButton(StringResourceIds.bc_error_dialog_ok, null)
                .show();
    }

    private static AlertDialog showClosingDialog(final Activity activity, int messageRes, final boolean finishActivity) {
        if (!canShow(activity)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setCancelable(false)
                .setPositiveButton(StringResourceIds.bc_dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishActivity) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /** The post is gone; closes the screen after OK. */
    public static AlertDialog showPostNotFoundDialog(Activity activity) {
        return showClosingDialog(activity, StringResourceIds.bc_dialog_message_post_not_existed, true);
    }

    public static AlertDialog showPostUnavailableDialog(Activity activity, boolean finishActivity) {
        return showClosingDialog(activity, StringResourceIds.bc_post_not_exist, finishActivity);
    }

    /** The user may not see this content. */
    public static AlertDialog showNoPermissionDialog(Activity activity, boolean finishActivity) {
        return showClosingDialog(activity, StringResourceIds.bc_permission_fail_toast, finishActivity);
    }

    /** Offers to install the makeup app from its store page. */
    public static AlertDialog showInstallYmkDialog(final Activity activity) {
        if (!canShow(activity)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle(StringResourceIds.bc_dialog_ymk_title)
                .setMessage(StringResourceIds.bc_dialog_ymk_dowload_message)
                .setNegativeButton(StringResourceIds.bc_dialog_button_later, null)
                .setPositiveButton(StringResourceIds.bc_dialog_ymk_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.cyberlink.youcammakeup"));
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    }
                })
                .show();
    }

    /** Opens the picker of an image from the gallery; the result comes back with requestCode. */
    public static void pickFromGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Lets the user take the photo from the gallery (result with galleryRequest) or the camera,
     * which writes it to photoPath (result with cameraRequest), a file in a folder of the app's
     * file provider (CameraUtils.createCapturePath) that the camera app gets leave to write.
     */
    public static AlertDialog showPhotoSourceDialog(final Activity activity, final int galleryRequest,
                                                    final int cameraRequest, final String photoPath) {
        if (!canShow(activity)) {
            return null;
        }
        CharSequence[] items = {
                activity.getString(StringResourceIds.bc_photo_picker_camera),
                activity.getString(StringResourceIds.bc_photo_picker_title)
        };
        return new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (photoPath != null) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(photoPath)));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            activity.startActivityForResult(intent, cameraRequest);
                        } else {
                            pickFromGallery(activity, galleryRequest);
                        }
                    }
                })
                .show();
    }

    /** Tints the buttons of a shown dialog. */
    public static void setDialogColor(Dialog dialog, int color) {
        if (!(dialog instanceof AlertDialog)) {
            return;
        }
        AlertDialog alert = (AlertDialog) dialog;
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = alert.getButton(which);
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }

    // ----- reports -----

    /** Where a report is made from (sent with the report). */
    public enum ReportSource {
        POST("post");

        public final String value;

        ReportSource(String value) {
            this.value = value;
        }
    }

    /** The reasons a post or comment can be reported for: server value and its text. */
    private static final String[] POST_REASONS = {"SEX", "HARASSMENT", "COPYRIGHT", "OTHER"};
    private static final int[] POST_REASON_TEXTS = {
            StringResourceIds.bc_post_comment_report_sex,
            StringResourceIds.bc_post_comment_report_harassment,
            StringResourceIds.bc_post_comment_report_coprright,
            StringResourceIds.bc_post_comment_report_other
    };

    /** The reasons a user can be reported for: server value and its text. */
    private static final String[] USER_REASONS = {"ABUSIVE", "GRAPHIC", "PRETENDING", "SPAMMING"};
    private static final int[] USER_REASON_TEXTS = {
            StringResourceIds.bc_me_report_ABUSIVE,
            StringResourceIds.bc_me_report_GRAPHIC,
            StringResourceIds.bc_me_report_PRETENDING,
            StringResourceIds.bc_me_report_SPAMMING
    };

    private static CharSequence[] texts(Activity activity, int[] resIds) {
        CharSequence[] items = new CharSequence[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            items[i] = activity.getString(resIds[i]);
        }
        return items;
    }

    /**
     * Asks why the post or comment (targetType "Post"/"Comment", id targetId) is reported, sends the
     * report with the token, thanks the user and then runs onReported (may be null).
     */
    public static AlertDialog showReportDialog(final Activity activity, final String token, final String targetType, final long targetId,
                                               final ReportSource source, final Runnable onReported) {
        if (!canShow(activity)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle(StringResourceIds.bc_post_comment_report_title)
                .setItems(texts(activity, POST_REASON_TEXTS), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NetworkPost.reportInappropriate(token, targetType, targetId, POST_REASONS[which],
                                source != null ? source.value : null).done(new ReportDone(onReported));
                    }
                })
                .setNegativeButton(StringResourceIds.bc_dialog_button_cancel, null)
                .show();
    }

    /** Asks why user userId is reported, then sends the report (signing in first when needed). */
    public static AlertDialog showReportUserDialog(final Activity activity, final long userId, final String source) {
        if (!canShow(activity)) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle(StringResourceIds.bc_me_report_user)
                .setItems(texts(activity, USER_REASON_TEXTS), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        AccountManager.requestAccountToken(activity, new AccountManager.AccountCallback() {
                            @Override
                            public void onSuccess(String token) {
                                NetworkUser.reportUser(token, userId, USER_REASONS[which], source).done(new ReportDone(null));
                            }

                            @Override
                            public void onFail() {
                                ToastUtils.showResource(StringResourceIds.bc_me_report_problem);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                })
                .setNegativeButton(StringResourceIds.bc_dialog_button_cancel, null)
                .show();
    }

    /** Thanks the user for a report sent, or tells that it failed. */
    private static final class ReportDone extends PromisedTask.TaskCallback<Void> {
        private final Runnable onReported;

        ReportDone(Runnable onReported) {
            this.onReported = onReported;
        }

        @Override
        protected void onDone(Void result) {
            ToastUtils.showResource(StringResourceIds.bc_post_comment_report_confirm);
            if (onReported != null) {
                onReported.run();
            }
        }

        @Override
        protected void onFailure(int errorCode) {
            ToastUtils.showResource(StringResourceIds.bc_me_report_problem);
        }
    }

    // ----- sign-in and post editor -----

    /**
     * The other ways to sign in than the ones the sign-in prompt shows: e-mail sign-up, e-mail
     * sign-in, Weibo.
     */
    public static AlertDialog showMoreLoginOptions(final Activity activity) {
        if (!canShow(activity)) {
            return null;
        }
        CharSequence[] items = {
                activity.getString(StringResourceIds.bc_register_message),
                activity.getString(StringResourceIds.bc_register_sign_in),
                activity.getString(StringResourceIds.bc_welcome_btn_login_weibo)
        };
        return new AlertDialog.Builder(activity)
                .setTitle(StringResourceIds.bc_register_more)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intents.startAccountActivity(activity, 0, 0, 0, null, false);
                        } else if (which == 1) {
                            Intents.startAccountActivity(activity, 1, 0, 0, null, false);
                        } else {
                            Intents.startAccountActivity(activity, 2, 2, 0, null, false);
                        }
                    }
                })
                .setNegativeButton(StringResourceIds.bc_dialog_button_cancel, null)
                .show();
    }

    /** The post editor came back with a post: tells the user it is posted. */
    public static void onEditorResult() {
        ToastUtils.showResource(StringResourceIds.bc_write_post_success);
    }

    // ----- the empty page -----

    /**
     * Shows the empty page with the message of the string resource; with showRetry, a tap on it
     * runs the retry listener.
     */
    public static void initEmptyLayout(View emptyLayout, int messageRes, boolean showRetry, View.OnClickListener retryListener) {
        if (emptyLayout == null) {
            return;
        }
        setEmptyLayoutMessage(emptyLayout, messageRes);
        emptyLayout.setOnClickListener(showRetry ? retryListener : null);
        emptyLayout.setClickable(showRetry && retryListener != null);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    public static void setEmptyLayoutMessage(View emptyLayout, int messageRes) {
        if (emptyLayout == null) {
            return;
        }
        View text = emptyLayout.findViewById(BeautyCircleResourceIds.empty_message_text);
        if (text instanceof TextView && messageRes != 0) {
            ((TextView) text).setText(messageRes);
        }
    }
}
