/*
 * Hides the fragment's loading view on the UI thread once another user's profile has been fetched.
 */
package com.torletro.beautycircle.controller.fragment;

import android.view.View;

class HideViewRunnable implements Runnable
{
    final UserInfoTask task;

    HideViewRunnable(UserInfoTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.loadingView.setVisibility(View.GONE);
    }
}
