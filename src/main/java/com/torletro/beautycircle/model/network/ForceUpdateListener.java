package com.torletro.beautycircle.model.network;

import android.content.DialogInterface;

import com.torletro.beautycircle.Globals;
import com.torletro.beautycircle.Intents;

/**
 * The only button of the forced-update dialog: opens the app's store page and closes the screen,
 * since this version may no longer be used.
 */
class ForceUpdateListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (Globals.currentActivity != null) {
            Intents.openDownloadPage(Globals.currentActivity, "");
            Globals.currentActivity.finish();
        }
    }
}
