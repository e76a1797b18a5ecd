/*
 * Receives the account token result for the block action. On success it asks the user to confirm a
 * block or an unblock, depending on the profile's current isBlocked flag. Failure and cancel only
 * show debug toasts.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.utility.AccountManager;

import app.dialogs.AlertDialog;
import ui.utility.ToastUtils;

class BlockTokenCallback implements AccountManager.AccountCallback
{
    final BlockMenuItemListener menuItemListener;

    BlockTokenCallback(BlockMenuItemListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    @Override
    public void onFail() {
        ToastUtils.showDebug("Get AccountToken Fail");
    }

    @Override
    public void onCancel() {
        ToastUtils.showDebug("Get AccountToken Cancel");
    }

    @Override
    public void onSuccess(String token) {
        // A null token ends the flow without a dialog.
        if (token == null) {
            return;
        }

        int msg = StringResourceIds.bc_post_more_menu_block_msg;
        int btn = StringResourceIds.bc_post_more_menu_block_btn;
        // A null isBlocked counts as not blocked, so the block wording and the block request are
        // used.
        final boolean wasBlocked = Boolean.TRUE.equals(menuItemListener.menuListener.fragment.userInfo.isBlocked);
        if (wasBlocked) {
            msg = StringResourceIds.bc_post_more_menu_unblock_msg;
            btn = StringResourceIds.bc_post_more_menu_unblock_btn;
        }

        // Without an activity there is nothing to host the dialog, so the action is dropped
        // silently.
        if (menuItemListener.activity != null) {
            final AlertDialog.StyledBuilder builder = new AlertDialog.StyledBuilder(menuItemListener.activity);
            builder.useNoTitleStyle();
            // The cancel button has no listener and only closes the dialog.
            builder.setNegativeButton(StringResourceIds.bc_dialog_button_cancel, null);
            builder.setPositiveButton(btn, new BlockConfirmListener(this, wasBlocked, token));
            builder.setMessage(msg);
            builder.show();
        }
    }
}
