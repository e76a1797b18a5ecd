/*
 * Receives the account token result for the report action. On success it opens the report screen
 * for the profile's user id with the fragment's report source; the token itself is not passed on.
 * Failure and cancel only show debug toasts.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.utility.AccountManager;

import ui.utility.ToastUtils;

class ReportTokenCallback implements AccountManager.AccountCallback
{
    final ReportMenuItemListener menuItemListener;

    ReportTokenCallback(ReportMenuItemListener menuItemListener) {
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
        // Nothing opens when there is no activity to start from.
        if (menuItemListener.activity != null) {
            Intents.openReportUser(menuItemListener.activity, menuItemListener.menuListener.fragment.userId, menuItemListener.menuListener.fragment.reportSource);
        }
    }
}
