/*
 * Builds and shows the profile's overflow popup menu, anchored to the clicked view. The report and
 * block entries are added only when canReportOrBlock allows them for the loaded user; otherwise
 * the menu is shown empty. Each entry's listener keeps a back-reference to this object, and later
 * steps reach the fragment through it.
 */
package com.torletro.beautycircle.controller.fragment;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.StringResourceIds;

class MoreMenuClickListener implements View.OnClickListener
{
    final UserListFragment2 fragment;

    MoreMenuClickListener(UserListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final FragmentActivity activity = fragment.getHostActivity();
        final PopupMenu menu = new PopupMenu(activity, v);
        final Menu items = menu.getMenu();
        if (UserListFragment2.canReportOrBlock(fragment.userInfo)) {
            // Report menu
            items.add(StringResourceIds.bc_post_comment_menu_report).
                setOnMenuItemClickListener(new ReportMenuItemListener(this, activity));
            // Block menu
            int blockResId = StringResourceIds.bc_post_more_menu_block;
            // The label follows the cached isBlocked flag, so a blocked user is offered unblock;
            // null counts as not blocked.
            if (Boolean.TRUE.equals(fragment.userInfo.isBlocked)) {
                blockResId = StringResourceIds.bc_post_more_menu_unblock;
            }
            items.add(blockResId).setOnMenuItemClickListener(new BlockMenuItemListener(this, activity));
        }
        menu.show();
    }
}
