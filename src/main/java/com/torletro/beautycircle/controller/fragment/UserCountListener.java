/*
 * Forwards follow toggles and page totals from a user list to a UserListFragment2. It updates the
 * fragment's tab counts and its cached user info, and, when the lists belong to the signed-in
 * user, the account's follow counts.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;

/**
 * Wrapper class to update both count view and object
 */
class UserCountListener extends PageableListViewFragment.AdapterCallback {
    final UserListFragment2 fragment;
    final NetworkUser.UserListType type;

    UserCountListener(UserListFragment2 fragment, NetworkUser.UserListType type) {
        // AdapterCallback is an inner class, so its constructor needs an enclosing
        // PageableListViewFragment instance, which fragment supplies here.
        fragment.super();
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public void onToggle(boolean isFollow, boolean success) {
        // Skips the update when the list view is gone or the activity fails the lifecycle check;
        // otherwise the work is posted to the list's message queue.
        if (fragment.listView == null || !com.pf.common.utility.LifecycleFilter.forActivity(fragment.getActivity()).check()) return;
        fragment.listView.post(new FollowListRunnable(this, isFollow));
    }

    @Override
    public void onPageChanged(int totalCount) {
        // FOLLOWER and FOLLOWING lists each update only their own count, and the other slot of
        // updateFollowCounts is passed null; other list types change nothing.
        if (type == NetworkUser.UserListType.FOLLOWER) {
            if (fragment.tabScrollView != null)
                fragment.tabScrollView.post(new FollowerCountRunnable(this, totalCount));
            if (fragment.userInfo != null)
                fragment.userInfo.followerCount = totalCount;
            if (fragment.isSelf)
                AccountManager.updateFollowCounts(totalCount, null);
        } else if (type == NetworkUser.UserListType.FOLLOWING) {
            if (fragment.tabScrollView != null)
                fragment.tabScrollView.post(new FollowingCountRunnable(this, totalCount));
            if (fragment.userInfo != null)
                fragment.userInfo.followingCount = totalCount;
            if (fragment.isSelf)
                AccountManager.updateFollowCounts(null, totalCount);
        }
    }
}
