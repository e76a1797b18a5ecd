package com.torletro.beautycircle.model.network;

import android.content.DialogInterface;

/**
 * "Skip" of the suggested-update dialog: closes it and keeps using this version.
 */
class SkipUpdateListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
