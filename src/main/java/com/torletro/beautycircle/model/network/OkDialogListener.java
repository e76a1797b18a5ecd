package com.torletro.beautycircle.model.network;

import android.content.DialogInterface;

/**
 * OK of an information dialog: closes it.
 */
class OkDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
