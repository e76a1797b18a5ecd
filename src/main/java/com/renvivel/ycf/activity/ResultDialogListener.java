package com.renvivel.ycf.activity;

import android.content.DialogInterface;

/**
 * The result page was closed to go on editing: the image, which is not reloaded while the page
 * shows (AutoBeautifierActivity.refreshOnResume), is reloaded from the file cache now. Without
 * it the screen cannot go on and closes.
 */
final class ResultDialogListener implements DialogInterface.OnDismissListener {
    private final AutoBeautifierActivity activity;

    ResultDialogListener(AutoBeautifierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.isFinishing()) {
            return;
        }
        if (!activity.reloadImageFromFileCache()) {
            activity.finish();
        }
    }
}
