/*
 * When the share dialog closes, copies its isShared result into the activity's shared flag, so
 * onResume or onStop finish the activity only after a real share.
 */
package com.renvivel.ycf.activity;

import android.content.DialogInterface;

import com.renvivel.ycf.funcam.ShareDialog2;

class ShareMoreDismissListener implements DialogInterface.OnDismissListener {

    final ShareMoreCallback callback;
    final ShareDialog2 shareDialog;

    ShareMoreDismissListener(ShareMoreCallback callback, ShareDialog2 shareDialog) {
        this.callback = callback;
        this.shareDialog = shareDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.callback.activity.shared = shareDialog.isShared();
    }
}
