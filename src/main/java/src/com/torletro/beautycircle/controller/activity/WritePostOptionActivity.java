/*
 * Shows an overlay with ways to create content: a photo post, a link post, and a new message when
 * messaging is enabled. It routes each choice to the next screen. The category id and type from
 * the intent are held in fields and forwarded to the post editor once photos come back in
 * onActivityResult. Each choice sets the static tracking fields and logs a "click_2nd" usage event
 * before navigating. The link and message choices first ask AccountManager for an account token
 * and open their screen only in its success callback.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.torletro.beautycircle.AppResources;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Globals;
import com.torletro.beautycircle.Navigator;
import com.torletro.beautycircle.controller.clflurry.BC_CreatePost_From_UsageEvent;
import com.torletro.beautycircle.controller.clflurry.CampaignTracker;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.you.activity.ChatDialogActivity;
import com.renvivel.utility.Log;
import com.pf.common.utility.CollectionUtils;

import java.io.File;
import java.util.ArrayList;

public class WritePostOptionActivity extends BaseActivity {

    /**
     * Read only in onActivityResult for the camera result, where the file is scanned and turned
     * into a file URI.
     */
    private String photoPath = null;
    /**
     * Boxed, but onCreate always assigns it; it is -1 when the intent has no "CategoryId" extra.
     */
    private Long categoryId = null;
    private String categoryType = null;

    @Override
    protected boolean handleBack() {
        super.handleBack();
        // Uses the same short fade as a tap on the background, instead of the default transition.
        overridePendingTransition(AppResources.AnimRes.bc_fade_in_short, AppResources.AnimRes.bc_fade_out_short);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.bc_activity_write_post_option);

        RelativeLayout layout = (RelativeLayout) findViewById(AppResources.IdRes.bc_write_post_option_background);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(AppResources.AnimRes.bc_fade_in_short, AppResources.AnimRes.bc_fade_out_short);
            }
        });

        // With "alignCenter" the options are centred and the close button is hidden; when the
        // extra is absent the layout's own gravity is kept.
        if (getIntent().getBooleanExtra("alignCenter", false)) {
            layout.setGravity(Gravity.CENTER);
            findViewById(AppResources.IdRes.bc_close_btn).setVisibility(View.GONE);
        }

        categoryId = getIntent().getLongExtra("CategoryId", -1L);
        categoryType = getIntent().getStringExtra("CategoryType");

        findViewById(AppResources.IdRes.itemWritePost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source and item are written to static fields before the event object is
                // created with "click_2nd".
                CampaignTracker.source = "create_post_bc";
                BC_CreatePost_From_UsageEvent.photoItem = "photo";
                new BC_CreatePost_From_UsageEvent("click_2nd");

                // Unlike the link and message choices, this one does not call finish, so the
                // activity remains to receive the picker's result in onActivityResult.
                Navigator.openPhotoPicker(WritePostOptionActivity.this, 1);
            }
        });
        findViewById(AppResources.IdRes.itemAddLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CampaignTracker.source = "create_post_bc";
                BC_CreatePost_From_UsageEvent.photoItem = "link";
                new BC_CreatePost_From_UsageEvent("click_2nd");

                // The editor opens only in onSuccess, while fail and cancel just log. The overlay
                // calls finish right after making the request, not inside the callbacks.
                AccountManager.requestAccountToken(Globals.currentActivity, getString(AppResources.StringRes.bc_promote_register_title_write_posts), new AccountManager.AccountCallback() {
                    @Override
                    public void onSuccess(String token) {
                        Navigator.openWritePost(WritePostOptionActivity.this, "", 2);
                    }

                    @Override
                    public void onFail() {
                        Globals.log("getAccountToken Fail");
                    }

                    @Override
                    public void onCancel() {
                        Globals.log("getAccountToken Cancel");
                    }
                }, null, 0L);
                finish();
            }
        });

        // The message item is shown and wired only when the global flag is on; otherwise it keeps
        // the visibility the layout gives it.
        if (Globals.messagingEnabled) {
            findViewById(AppResources.IdRes.itemSendMessage).setVisibility(View.VISIBLE);
            findViewById(AppResources.IdRes.itemSendMessage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BC_CreatePost_From_UsageEvent.photoItem = "message";
                    new BC_CreatePost_From_UsageEvent("click_2nd");
                    // On success it starts ChatDialogActivity with "createNewMessage" set to true;
                    // as with the link choice, finish follows the request at once.
                    AccountManager.requestAccountToken(Globals.currentActivity, getString(AppResources.StringRes.bc_promote_register_title_messages), new AccountManager.AccountCallback() {
                        @Override
                        public void onSuccess(String token) {
                            Intent intent = new Intent(WritePostOptionActivity.this, ChatDialogActivity.class);
                            intent.putExtra("createNewMessage", true);
                            startActivity(intent);
                        }

                        @Override
                        public void onFail() {
                            Globals.log("getAccountToken Fail");
                        }

                        @Override
                        public void onCancel() {
                            Globals.log("getAccountToken Cancel");
                        }
                    }, null, 0L);
                    finish();
                }
            });
        }

        // Logged once each time the overlay is created, apart from the "click_2nd" event of each
        // choice.
        new BC_CreatePost_From_UsageEvent("click");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes other than the three cases fall through the switch with no action.
        switch (requestCode) {
        case 48170: // photos picked from local storage
            // The result must be OK and carry data. If the "picker_result" list is empty or
            // missing, no editor opens, but the overlay still finishes.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> selectedPhotos = data.getStringArrayListExtra("picker_result");
                if (!CollectionUtils.isEmpty(selectedPhotos)) {
                    Navigator.openWritePostFromPicker(this, categoryId, selectedPhotos, null, false, null, null, null, categoryType);
                }

                finish();
            }
            break;
        case 48139: // photo taken with the camera
            if (resultCode == Activity.RESULT_OK) {
                // With no path set, the camera result is ignored and the overlay stays open.
                // Otherwise a media scan of the file is requested and its file: URI string is
                // passed on with the category.
                if (photoPath != null) {
                    MediaScannerConnection.scanFile(this, new String[] {photoPath}, null, null);
                    Uri uri = Uri.fromFile(new File(photoPath));
                    Log.log("[PickFromCamera]", uri);

                    Navigator.openWritePostFromCamera(this, uri.toString(), categoryId, categoryType);
                }
            }
            break;
        case 48168:
            // Only an OK result calls DialogUtils.handlePostResult; any other result code does
            // nothing.
            if (resultCode == Activity.RESULT_OK) {
                DialogUtils.handlePostResult();
            }
            break;
        }
    }
}
