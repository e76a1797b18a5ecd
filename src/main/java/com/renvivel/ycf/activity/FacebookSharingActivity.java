/*
 * Shares one image or video to Facebook through the SDK's share dialog and finishes when the
 * dialog reports a result. onCreate reads the content URI and MIME type from the launching intent,
 * sets up the callback manager and dialog, then shares if a network is connected. When offline it
 * shows a toast and finishes. onActivityResult hands results to the callback manager, which drives
 * the registered callback.
 */
package com.renvivel.ycf.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.common.base.Joiner;
import com.renvivel.ycf.BaseActivity;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.utility.MediaUriResolver;
import com.renvivel.ycf.utility.ViewName;
import com.pf.common.android.StorageDirs;
import com.pf.common.utility.Log;

import java.util.Arrays;

public class FacebookSharingActivity extends BaseActivity {

    /**
     * Receives activity results in onActivityResult so the registered share callback can fire.
     */
    protected CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private String mimeType = "image/*";
    private Uri mediaUri;
    /**
     * Success, cancel and error all log and then finish, so the activity lasts only as long as one
     * dialog.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Log.i("FacebookSharingActivity", "FB post id (if available): " + result.getPostId());
            finish();
        }

        @Override
        public void onCancel() {
            Log.i("FacebookSharingActivity", "FB dialog cancel");
            finish();
        }

        @Override
        public void onError(FacebookException error) {
            // Joiner writes a null error as the text null instead of throwing.
            Log.i("FacebookSharingActivity", Joiner.on("").useForNull("null").join(Arrays.asList("FB dialog error: ", error)));
            finish();
        }
    };

    private void shareMedia() {
        if (isNetworkConnected()) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                if ("video/mp4".equals(mimeType)) {
                    // Under scoped storage, the raw URI is passed through MediaUriResolver against
                    // the MediaStore video collection before it goes to the SDK; otherwise it is
                    // used as given.
                    Uri videoUri = StorageDirs.isScopedStorage()
                            ? MediaUriResolver.resolveMediaUri(mediaUri, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                            : mediaUri;
                    ShareVideo video = new ShareVideo.Builder()
                            .setLocalUrl(videoUri)
                            .build();
                    ShareVideoContent content = new ShareVideoContent.Builder()
                            .setVideo(video)
                            .build();
                    shareDialog.show(content);
                } else {
                    Uri imageUri = StorageDirs.isScopedStorage()
                            ? MediaUriResolver.resolveMediaUri(mediaUri, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            : mediaUri;
                    SharePhoto photo = new SharePhoto.Builder()
                            .setImageUrl(imageUri)
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                    shareDialog.show(content);
                }
            } else {
                // In this branch no dialog is shown and finish is not called.
                Log.i("FacebookSharingActivity", "Fail to share to fb!");
            }
        } else {
            Globals.showToast(Globals.getInstance().getString(R.string.network_not_available));
            finish();
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // offline.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void shareIfOnline() {
        if (isNetworkConnected()) {
            shareMedia();
        } else {
            Globals.showToast(Globals.getInstance().getString(R.string.network_not_available));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copied to a local and null-checked before results are forwarded.
        CallbackManager fbManager = callbackManager;
        if (fbManager != null) {
            fbManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Globals.initFacebookSdk();
        setContentView(R.layout.activity_facebook_sharing);

        Intent intent = getIntent();
        if (intent != null) {
            mediaUri = intent.getParcelableExtra("contentUri");
            this.mimeType = intent.getStringExtra("mimeType");
            if (this.mimeType == null || this.mimeType.isEmpty()) {
                this.mimeType = "image/*";
            }
        }

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // The callback is registered before shareIfOnline can call show, so dialog results reach
        // shareCallback.
        shareDialog.registerCallback(callbackManager, shareCallback);

        shareIfOnline();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the page name while paused, and onResume clears it.
        Globals.getInstance().setCurrentViewName(ViewName.facebookSharingPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Globals.getInstance().setCurrentViewName(null);
    }
}
