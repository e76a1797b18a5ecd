/*
 * Routes a notification tap. It reads the "DeepLink" string extra and passes the parsed URI to
 * Intents.handleDeepLink, falling back to a resume link built from resources if that call reports
 * failure. With no link it opens the main screen on the notifications tab, and if handling throws
 * it opens the main screen with no tab chosen. It then finishes itself.
 */
package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torletro.beautycircle.AppResources;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.pf.common.utility.Log;

/**
 * Opens the deep link of a notification, or the notifications tab when there is none.
 *
 */
public class BCNotificationActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        handled = false;

        final Intent intent = this.getIntent();
        // A missing intent is treated the same as a missing extra.
        final String deepLink = (intent != null) ? intent.getStringExtra("DeepLink") : null;

        // isEmpty is true for both null and "", so both take the notifications-tab branch.
        if (!TextUtils.isEmpty(deepLink)) {
            Log.i("DeepLink : " + deepLink);
            try {
                Uri uri = Uri.parse(deepLink);
                final boolean isSuccess = Intents.handleDeepLink(this, uri, "BeautyCircle", "notification");
                if (!isSuccess) {
                    // Fall back to resuming the app
                    uri = Uri.parse(getString(AppResources.string.bc_scheme) + "://" + getString(AppResources.string.bc_host_resume));
                    // The result of the fallback call is not checked.
                    Intents.handleDeepLink(this, uri, "BeautyCircle", "notification");
                }
            } catch (Exception e) {
                Log.logException(e);
                e.printStackTrace();
                // A null tab page is passed explicitly.
                Intents.openMainTab(BCNotificationActivity.this, (MainActivity.TabPage) null);
            }
        } else {
            Log.i("No deep link");
            Intents.openMainTab(this, MainActivity.TabPage.NOTIFICATIONS);
        }
        // Runs after every branch, so this activity does not stay on the back stack behind the
        // screen it launched.
        finish();
    }
}
