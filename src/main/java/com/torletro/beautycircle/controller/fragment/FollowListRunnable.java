/*
 * Sets the follower or following toggle of the fragment to index 0 or 1 from a checked state when
 * run.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.model.network.NetworkUser;

class FollowListRunnable implements Runnable
{
    final UserCountListener listener;
    final boolean checked;

    FollowListRunnable(UserCountListener listener, boolean checked) {
        this.listener = listener;
        this.checked = checked;
    }

    @Override
    public void run() {
        if (listener.type == NetworkUser.UserListType.FOLLOWER) {
            listener.fragment.setFollowerToggle(checked ? 0 : 1);
        } else if (listener.type == NetworkUser.UserListType.FOLLOWING) {
            // Following goes to 0 only when checked and the following count is unknown or zero.
            // For example, checked with followingCount 5 yields 1.
            listener.fragment.setFollowingToggle(checked && (listener.fragment.userInfo == null ||
                listener.fragment.userInfo.followingCount == null || listener.fragment.userInfo.followingCount == 0) ? 0 : 1);
        }
    }
}
