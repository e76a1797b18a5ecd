/*
 * Splash variant that returns RESULT_OK to its caller instead of navigating.
 */
package com.renvivel.ycf.activity;

import android.app.Activity;

public final class SplashActivityForResult extends SplashActivity {
    @Override
    protected void gotoNextPage() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
