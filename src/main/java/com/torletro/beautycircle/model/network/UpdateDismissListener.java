package com.torletro.beautycircle.model.network;

import android.content.DialogInterface;

import com.torletro.beautycircle.Globals;
import com.torletro.beautycircle.Intents;

/**
 * "Update" of the suggested-update dialog: closes it and opens the app's store page.
 */
class UpdateDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (Globals.currentActivity != null) {
            Intents.openDownloadPage(Globals.currentActivity, "");
        }
    }
}
