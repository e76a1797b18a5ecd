/*
 * Shows the fragment's user info on the UI thread, binding it first and then applying counters and
 * header through the owning task; the info is read when run, not when posted.
 */
package com.torletro.beautycircle.controller.fragment;

class ApplyUserRunnable implements Runnable
{
    final UserInfoTask task;

    ApplyUserRunnable(UserInfoTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.bindUserInfo(task.fragment.userInfo);
        task.applyUserInfo(task.fragment.userInfo);
    }
}
