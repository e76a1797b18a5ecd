/*
 * Shows a small menu of ways to start a post: pick photos, add a link, or, when messaging is
 * available, open a new chat. Each choice logs a usage event naming that option. The link and
 * message choices first request an account token and open the next screen only in its success
 * callback. Results come back through onActivityResult, which starts the post editor with the
 * chosen images and carries along the category id and type read from the launching intent.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.torletro.beautycircle.AnimIds;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BeautyCircle;
import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.LayoutRes;
import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.clflurry.BC_CreatePost_From_UsageEvent;
import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.you.activity.ChatDialogActivity;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResUtils;

import java.io.File;
import java.util.ArrayList;

import ui.utility.ToastUtils;

public class WritePostOptionActivity extends BaseActivity {
    /**
     * Read by the camera-result branch, which acts only when this is non-null.
     */
    private String cameraImagePath = null;
    /**
     * Filled from the intent in onCreate, where -1 means no category was given. Both values are
     * passed to every post-editor launch.
     */
    private Long categoryId = null;
    private String categoryType = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The captured file is scanned into the media store before its file Uri is passed to
            // the editor as a string.
            case 48139:
                if (resultCode == RESULT_OK && cameraImagePath != null) {
                    MediaScannerConnection.scanFile(this, new String[]{cameraImagePath}, null, null);
                    Uri imageUri = Uri.fromFile(new File(cameraImagePath));
                    Log.d("[PickFromCamera]", imageUri);
                    Intents.startWritePostWithImage(this, imageUri.toString(), categoryId, categoryType);
                }
                break;

            case 48170:
                // Any OK result with data closes this menu, even when the list is empty and no
                // editor is opened.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> images = data.getStringArrayListExtra("picker_result");
                    if (!CollectionUtils.isEmpty(images)) {
                        // Only the images, category id and category type are filled; the other
                        // arguments are null or false.
                        Intents.startWritePostWithImages(this, categoryId, images, null, false, null, null, null, categoryType);
                    }
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.bc_activity_write_post_option);

        final RelativeLayout layRoot = (RelativeLayout) findViewById(BeautyCircleResourceIds.bc_write_post_option_background);
        layRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish, this replaces the exit animation with a short fade-out and
                // no enter animation.
                overridePendingTransition(0, AnimIds.bc_fade_out_short);
            }
        });

        // Centered mode hides the close button, leaving a background tap or back to dismiss the
        // menu.
        if (getIntent().getBooleanExtra("alignCenter", false)) {
            layRoot.setGravity(Gravity.CENTER);
            findViewById(BeautyCircleResourceIds.bc_close_btn).setVisibility(View.GONE);
        }

        categoryId = getIntent().getLongExtra("CategoryId", -1L);
        categoryType = getIntent().getStringExtra("CategoryType");

        findViewById(BeautyCircleResourceIds.itemWritePost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RegisterEvent.setSource("create_post_bc");

                // Each option sets the source and second item before creating the click_2nd event,
                // in the same order as the link and message options.
                BC_CreatePost_From_UsageEvent.setSecondItem("photo");
                new BC_CreatePost_From_UsageEvent("click_2nd");


                Intents.startPhotoPicker(WritePostOptionActivity.this, 1);
            }
        });
        findViewById(BeautyCircleResourceIds.itemAddLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RegisterEvent.setSource("create_post_bc");

                BC_CreatePost_From_UsageEvent.setSecondItem("link");
                new BC_CreatePost_From_UsageEvent("click_2nd");

                AccountManager.requestAccountToken(WritePostOptionActivity.this, ResUtils.getString(StringResourceIds.bc_promote_register_title_write_posts), new AccountManager.AccountCallback() {

                    @Override
                    public void onFail() {
                        ToastUtils.showDebug("getAccountToken Fail");
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showDebug("getAccountToken Cancel");
                    }

                    @Override
                    public void onSuccess(String token) {
                        // An empty string and request code 2 are passed. onActivityResult has no
                        // case for code 2.
                        Intents.startAddLink(WritePostOptionActivity.this, "", 2);
                    }
                }, null, 0);
                // finish is called as soon as the token request is made, not from its callbacks,
                // so the menu closes whether or not a token arrives.
                finish();
            }
        });

        // The option is made visible and given a click handler only when hasBCMessage is true.
        if (BeautyCircle.hasBCMessage()) {
            findViewById(BeautyCircleResourceIds.itemSendMessage).setVisibility(View.VISIBLE);
            findViewById(BeautyCircleResourceIds.itemSendMessage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BC_CreatePost_From_UsageEvent.setSecondItem("message");
                    new BC_CreatePost_From_UsageEvent("click_2nd");

                    AccountManager.requestAccountToken(WritePostOptionActivity.this, getString(StringResourceIds.bc_promote_register_title_messages), new AccountManager.AccountCallback() {

                        @Override
                        public void onFail() {
                            ToastUtils.showDebug("getAccountToken Fail");
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils.showDebug("getAccountToken Cancel");
                        }

                        @Override
                        public void onSuccess(String token) {
                            Intent intent = new Intent(WritePostOptionActivity.this, ChatDialogActivity.class);
                            intent.putExtra("createNewMessage", true);
                            startActivity(intent);
                        }
                    }, null, 0);
                    // As with the link option, the menu closes right after the token request
                    // rather than waiting for its result.
                    finish();
                }
            });
        }

        // The top-level click event is logged once each time this menu is created.
        new BC_CreatePost_From_UsageEvent("click");

    }

    @Override
    protected boolean isBackHandled() {
        // The base behaviour runs, and back is always reported as handled.
        super.isBackHandled();
        return true;
    }
}
