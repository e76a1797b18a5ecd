package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.utility.ShareUtils;

/**
 * Takes the photos and videos other apps share with this app (ShareUtils.handleShareIntent picks
 * the post editor or messages). A share it cannot take opens the main page. Once the user went on
 * to the chosen screen (this one stopped) and comes back, the wrapper is done.
 */
public class ShareInWrapperActivity extends BaseActivity {
    private boolean handled;
    private boolean leftForTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handled = ShareUtils.handleShareIntent(this, getIntent());
        if (!handled) {
            Intents.openMain(this, "share_in");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handled = ShareUtils.handleShareIntent(this, intent);
        leftForTarget = false;
        if (!handled) {
            Intents.openMain(this, "share_in");
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        leftForTarget = handled;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (leftForTarget) {
            finish();
        }
    }
}
