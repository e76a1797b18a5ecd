/*
 * Zeroes the profile counters on the UI thread after the profile was cleared for lack of an
 * account token. It also clears the first page when that page shows the own profile, and it leaves
 * the loading state.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.model.MeADPager;

class ResetCountsRunnable implements Runnable
{
    final UserInfoTask task;

    ResetCountsRunnable(UserInfoTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.setCircleAndLikedCount(0, 0);
        task.fragment.setProductFeatureCount(0);
        task.fragment.setPostCount(0);
        task.fragment.setMediaCount(0);
        task.fragment.setLikedCount(0);
        task.fragment.setFollowingCount(0);
        task.fragment.setFollowerCount(0);
        // Only a first page in the Me display type is reset; other page types keep their content.
        final UserListFragment2.ProfilePage page = task.fragment.pages.get(0);
        if (page != null && page.getDisplayType() == MeADPager.DisplayType.Me) {
            // Passing null with userLoaded false empties that page's profile.
            page.setUserInfo(null, task.fragment.isSelf, false);
        }
        task.fragment.setLoadingState(false);
    }
}
