package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torletro.beautycircle.BaseActivity;
import com.renvivel.ycf.activity.WeiboSharingActivity;

/**
 * The Weibo share of a saved photo or video ("WbShareMimeType", "wbShareImage": the file path).
 * The request to the Weibo app is sent by the app's Weibo sharing screen, which this one opens with
 * the file (its "mimeType" and "url" extras) before it closes.
 */
public class WbShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String mimeType = intent != null ? intent.getStringExtra("WbShareMimeType") : null;
        String path = intent != null ? intent.getStringExtra("wbShareImage") : null;
        if (savedInstanceState == null && mimeType != null && path != null) {
            startActivity(new Intent(this, WeiboSharingActivity.class)
                    .putExtra("mimeType", mimeType)
                    .putExtra("url", path));
        }
        finish();
    }
}
