/*
 * Click listener that forwards a tap to the given activity's onBackPressed, so the tapped view
 * acts like the back key.
 */
package com.renvivel.ycf.activity;

import android.app.Activity;
import android.view.View;

class BackClickListener implements View.OnClickListener {

    final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
