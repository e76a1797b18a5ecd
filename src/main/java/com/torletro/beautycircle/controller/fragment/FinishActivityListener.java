/*
 * OK button handler of the user-not-found dialog; it closes the host activity, which leaves the
 * profile screen of a user whose data could not be fetched.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener
{
    final UserNotFoundDialogRunnable dialogRunnable;

    FinishActivityListener(UserNotFoundDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogRunnable.task.fragment.getHostActivity().finish();
    }
}
