/*
 * Tracks whether a pager page is on screen and fires its show hook at the right time.
 * onPositionSelected stores the position and calls onPageShown at once if the fragment is resumed;
 * otherwise it sets resumePending, and onResume calls onPageShown once and clears the flag.
 * onPageHidden clears visible. The bottom-bar dispatch methods fetch the bottom bar from a
 * MainActivity host and pass it to empty hooks that subclasses override. A network-off dialog is
 * guarded by a flag so that only one is shown at a time.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.DialogInterface;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.pf.common.utility.Log;

import app.dialogs.AlertDialog;

public class BaseFragment extends Fragment {
    public boolean visible = false;
    public boolean createPostEnabled = false;
    /**
     * Set when a page is selected before the fragment is resumed. onResume consumes it, so
     * onPageShown runs exactly once when the fragment becomes resumed.
     */
    private boolean resumePending = false;
    private int position;
    /**
     * Blocks further showNetworkOffDialog calls until the dialog's positive button resets it.
     */
    private boolean dialogShowing;

    public void onPageShown(int position) {
        Log.i("[" + position + "] " + this.getClass().getSimpleName());
        visible = true;
    }

    public void onPageHidden() {
        Log.i("[" + position + "] " + this.getClass().getSimpleName());
        visible = false;
    }

    public boolean onLeaveRequested() {
        return false;
    }

    public void onPageCleared() {
    }

    public boolean onPageTouch(MotionEvent m) {
        return false;
    }

    public void onPositionSelected(int position) {
        this.position = position;
        if (isResumed()) {
            onPageShown(position);
        } else {
            resumePending = true;
        }
    }

    /**
     * Only a PageableListViewFragment has an adapter to flag. For any other subclass, or when the
     * adapter is null, nothing happens.
     */
    public void markAdapterStale() {
        if (this instanceof PageableListViewFragment) {
            PfPagingArrayAdapter adapter = ((PageableListViewFragment)this).adapter;
            if (adapter != null) {
                adapter.needsRefresh = true;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Subclasses get onBottomBarDestroyed before the framework's own view teardown in
        // super.onDestroyView.
        dispatchBottomBarDestroyed();
        super.onDestroyView();
    }

    public void onBottomBarCreated(BottomBarFragment bottomBar) {
    }

    public void dispatchBottomBarCreated() {
        FragmentActivity activity = getActivity();
        // Any host other than MainActivity, a detached fragment, or a null bottom bar skips the
        // hook.
        if (activity instanceof MainActivity) {
            BottomBarFragment bottomBar = ((MainActivity)activity).getBottomBarFragment();
            if (bottomBar != null)
                onBottomBarCreated(bottomBar);
        }
    }

    public void onBottomBarDestroyed(BottomBarFragment bottomBar) {
    }

    public void dispatchBottomBarDestroyed() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            BottomBarFragment bottomBar = ((MainActivity)activity).getBottomBarFragment();
            if (bottomBar != null)
                onBottomBarDestroyed(bottomBar);
        }
    }

    public void showNetworkOffDialog(final boolean leave) {
        if (!dialogShowing) {
            dialogShowing = true;
            if (getActivity() != null) {
                AlertDialog.StyledBuilder alertDialogBuilder = new AlertDialog.StyledBuilder(getActivity());
                alertDialogBuilder.useNoTitleStyle();
                // With leave true, the button shows the leave label and clicking it calls
                // onLeaveRequested. Otherwise it shows OK and only dismisses the dialog.
                alertDialogBuilder.setPositiveButton(leave?StringResourceIds.bc_dialog_button_leave:StringResourceIds.bc_dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogShowing = false;
                        if (leave) {
                            onLeaveRequested();
                        }
                    }
                });
                alertDialogBuilder.setMessage(String.format(getResources().getString(StringResourceIds.bc_error_network_off)));
                alertDialogBuilder.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The position stored by onPositionSelected is used here, so the hook sees the page
        // selected while the fragment was paused.
        if (resumePending) {
            resumePending = false;
            onPageShown(position);
        }
    }
}
