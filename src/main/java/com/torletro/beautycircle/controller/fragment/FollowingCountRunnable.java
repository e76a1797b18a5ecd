/*
 * Carries a following count from a listener callback and writes it to the fragment when the
 * runnable executes.
 */
package com.torletro.beautycircle.controller.fragment;

class FollowingCountRunnable implements Runnable
{
    final UserCountListener listener;
    final int count;

    FollowingCountRunnable(UserCountListener listener, int count) {
        this.listener = listener;
        this.count = count;
    }

    @Override
    public void run() {
        listener.fragment.setFollowingCount(count);
    }
}
