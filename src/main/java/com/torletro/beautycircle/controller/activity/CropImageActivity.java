/*
 * Crops the first photo of the intent and makes it the account's avatar. onCreate checks the
 * extras and the account token, then runs a task that goes cropImage, upload, updateAvatar in
 * turn. The task ends either in onDone, which returns RESULT_OK, or in onError, which returns
 * RESULT_CANCELED and shows an error dialog. cropImage decodes the image through decode twice:
 * once for its size only, once for its pixels at a reduced sample size.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.utility.ImageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Crops the picked or taken photo (the first of "ImageUris") as its "CropSettings" say and puts
 * it to use: for Avatar the largest centred square, at most 640 px, is uploaded and becomes the
 * avatar of the account. The result is RESULT_OK once the account has the new picture;
 * RESULT_CANCELED without a photo, a readable image or a signed-in account, or after an error.
 */
public class CropImageActivity extends BaseActivity {

    private static final String TAG = "CropImageActivity";

    /** What the crop is for: its aspect ratio and largest side. */
    public enum CropSettings {
        /**
         * A 1:1 ratio with a 640 px limit gives square avatars of at most 640x640. This is also
         * the fallback when the intent carries no usable settings.
         */
        Avatar(1, 1, 640);

        /**
         * aspectX:aspectY is width to height of the cut; maxSide caps the longer side after the
         * cut and also bounds the sampling in cropImage.
         */
        final int aspectX;
        final int aspectY;
        final int maxSide;

        CropSettings(int aspectX, int aspectY, int maxSide) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            this.maxSide = maxSide;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra("ImageUris");
        Object settings = getIntent().getSerializableExtra("CropSettings");
        // The token is read before any work, so nothing is decoded or uploaded without a signed-in
        // account.
        final String token = AccountManager.getAccountToken();
        if (uris == null || uris.isEmpty() || uris.get(0) == null || token == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        final Uri uri = uris.get(0);
        // A missing extra, or one of another type, falls back to Avatar.
        final CropSettings crop = settings instanceof CropSettings ? (CropSettings) settings : CropSettings.Avatar;

        // The spinner stays up until onDone or onError dismisses it.
        showWaitingDialog();
        new PromisedTask<Void, Void, UserInfo>() {
            @Override
            protected UserInfo run(Void ignore) throws Throwable {
                // A null bitmap means the uri could not be decoded as an image; throwing stops the
                // task before any upload.
                Bitmap cropped = cropImage(uri, crop);
                if (cropped == null) {
                    throw new TaskError(-1, "cannot read " + uri);
                }
                // NoResize because cropImage has already cut and scaled the bitmap to its final
                // size.
                NetworkFile.Attachment attachment = NetworkFile.createAttachment(cropped, ImageUtils.CompressSetting.NoResize, null, null);
                // Each get waits for its network step, so updateAvatar only runs once the upload
                // has returned the file id it needs.
                NetworkFile.UploadFileResult upload = NetworkFile.uploadFile(token, NetworkFile.FileType.Avatar, attachment).get();
                if (upload == null || upload.fileId == null) {
                    throw new TaskError(-1, "no file id");
                }
                return NetworkUser.updateAvatar(token, upload.fileId).get();
            }
        }.done(new PromisedTask.TaskCallback<UserInfo>() {
            @Override
            protected void onDone(UserInfo info) {
                dismissWaitingDialog();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            protected void onError(int errorCode) {
                Log.w(TAG, "avatar not set: " + errorCode);
                dismissWaitingDialog();
                setResult(Activity.RESULT_CANCELED);
                // The result is set first, so however the screen closes it reports
                // RESULT_CANCELED. When a dialog is shown, finish waits for its dismissal so the
                // user can read the error.
                android.app.AlertDialog dialog = isFinishing() ? null : DialogUtils.showErrorDialog(CropImageActivity.this, errorCode < 0);
                if (dialog != null) {
                    dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(android.content.DialogInterface d) {
                            finish();
                        }
                    });
                } else {
                    finish();
                }
            }
        }).execute(null);
    }

    /** The largest centred area of the crop's aspect ratio, scaled down to its largest side. */
    static Bitmap cropImage(Uri uri, CropSettings crop) throws Exception {
        // The bounds pass fills only outWidth/outHeight without allocating pixels. If it fails,
        // the sizes stay too small for the loop below, and the full decode returns null.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(uri, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the short side would still reach maxSide. Example: a
        // 4000x3000 photo checks 3000/2=1500 and 3000/4=750 (both ≥640), then 3000/8=375 stops it
        // at 4, so the photo decodes to about 1000x750.
        while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= crop.maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap source = decode(uri, options);
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // The long casts keep the cross products from overflowing. For 1000x750 at 1:1, 1000>750,
        // so width becomes 750 and the cut is square.
        if ((long) width * crop.aspectY > (long) height * crop.aspectX) {
            width = height * crop.aspectX / crop.aspectY;
        } else {
            height = width * crop.aspectY / crop.aspectX;
        }
        // Offsets centre the cut: (1000-750)/2=125 px are dropped on each side.
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        int longSide = Math.max(width, height);
        // Scales the longer side down to maxSide, keeping the ratio: 750x750 becomes 640x640.
        // Images already within the limit are never enlarged.
        if (longSide > crop.maxSide) {
            cropped = Bitmap.createScaledBitmap(cropped, width * crop.maxSide / longSide, height * crop.maxSide / longSide, true);
        }
        return cropped;
    }

    /**
     * Each call opens a fresh stream, because decoding consumes it. The try block closes the
     * stream after each pass.
     */
    private static Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
        try (InputStream in = com.pf.common.AppContext.get().getContentResolver().openInputStream(uri)) {
            return in != null ? BitmapFactory.decodeStream(in, null, options) : null;
        }
    }
}
