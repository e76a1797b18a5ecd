/*
 * Shows a warning dialog on the UI thread when another user's profile cannot be fetched. Its only
 * button closes the host activity through FinishActivityListener. The task posts it only while
 * that activity is active.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.ColorRes;
import com.torletro.beautycircle.StringResourceIds;
import com.pf.common.utility.ResUtils;

import app.dialogs.AlertDialog;

class UserNotFoundDialogRunnable implements Runnable
{
    final UserInfoTask task;

    UserNotFoundDialogRunnable(UserInfoTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        final AlertDialog.Builder builder = new AlertDialog.StyledBuilder(task.fragment.getHostActivity());
        builder.setTitle(StringResourceIds.bc_dialog_title_warning);
        builder.setPositiveButtonColor(ResUtils.getColorCompat(ColorRes.bc_color_app_main_style));
        builder.setPositiveButton(StringResourceIds.bc_dialog_button_ok, new FinishActivityListener(this));
        builder.setMessage(StringResourceIds.bc_user_user_does_not_exist);
        builder.show();
    }
}
