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

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.StringResourceIds;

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

    /** An action (like, follow, ...) did not reach the server. */
    public static AlertDialog showActionFailedDialog(Activity activity, boolean networkError) {
        return showErrorDialog(activity, networkError);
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

    /** Offers to install YouCam Makeup from its store page. */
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
     * which writes it to photoPath (result with cameraRequest).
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
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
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

    public static void setupRetryLayout(View emptyLayout, int messageRes, boolean showRetry, View.OnClickListener retryListener) {
        initEmptyLayout(emptyLayout, messageRes, showRetry, retryListener);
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
