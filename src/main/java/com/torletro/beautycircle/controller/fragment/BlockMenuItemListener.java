/*
 * Handles the block/unblock entry of the profile's overflow menu. It tags the event source and
 * then asks for an account token, and the token callback shows the confirmation dialog.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.view.MenuItem;

import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.utility.AccountManager;

class BlockMenuItemListener implements MenuItem.OnMenuItemClickListener
{
    final MoreMenuClickListener menuListener;
    final Activity activity;

    BlockMenuItemListener(MoreMenuClickListener menuListener, Activity activity) {
        this.menuListener = menuListener;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        RegisterEvent.setSources("block_user");
        AccountManager.requestAccountToken(activity, new BlockTokenCallback(this));
        // Returning true marks the click as consumed.
        return true;
    }
}
