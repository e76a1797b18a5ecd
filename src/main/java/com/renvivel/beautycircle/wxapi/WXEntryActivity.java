package com.renvivel.beautycircle.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen WeChat opens to hand back the result of a share or sign-in. The WeChat SDK that would read that result
 * is a host this build does not include, so the screen closes at once and the user is back where the share started.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
