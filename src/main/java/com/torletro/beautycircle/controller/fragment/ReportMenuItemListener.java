/*
 * Handles the report entry of the overflow menu. It tags the event source as a user report and
 * requests an account token, and the token callback opens the report screen.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.view.MenuItem;

import com.torletro.beautycircle.controller.clflurry.RegisterEvent;
import com.torletro.beautycircle.utility.AccountManager;

class ReportMenuItemListener implements MenuItem.OnMenuItemClickListener
{
    final MoreMenuClickListener menuListener;
    final Activity activity;

    ReportMenuItemListener(MoreMenuClickListener menuListener, Activity activity) {
        this.menuListener = menuListener;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        RegisterEvent.setSources("report_user");
        AccountManager.requestAccountToken(activity, new ReportTokenCallback(this));
        // Returning true consumes the click.
        return true;
    }
}
