/*
 * Handles the positive button of the block/unblock confirmation dialog by sending the matching
 * network request for the profile's user id, using the account token captured when the dialog was
 * built; BlockUserTask or UnblockUserTask handles the outcome.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.DialogInterface;

import com.torletro.beautycircle.model.network.NetworkUser;

class BlockConfirmListener implements DialogInterface.OnClickListener
{
    final BlockTokenCallback tokenCallback;
    final boolean wasBlocked;
    final String accountToken;

    BlockConfirmListener(BlockTokenCallback tokenCallback, boolean wasBlocked, String accountToken) {
        this.tokenCallback = tokenCallback;
        this.wasBlocked = wasBlocked;
        this.accountToken = accountToken;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // wasBlocked holds the state from when the dialog opened, so the request matches the
        // wording the user confirmed.
        if (wasBlocked) {
            NetworkUser.unblockUser(accountToken, tokenCallback.menuItemListener.menuListener.fragment.userId)
                .done(new UnblockUserTask(this));
        } else {
            NetworkUser.blockUser(accountToken, tokenCallback.menuItemListener.menuListener.fragment.userId)
                .done(new BlockUserTask(this));
        }
    }
}
