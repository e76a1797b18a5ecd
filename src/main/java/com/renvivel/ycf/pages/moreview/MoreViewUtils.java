/*
 * Static helpers shared by the more-view pages. They add and remove a waiting-cursor fragment and
 * a retry-dialog fragment in a given activity, read and update new-badge state through the
 * NetworkManager singleton, and map categories to badge views. The two fragments and a pending
 * activity type live in static fields, so showing a new fragment replaces the reference to the
 * previous one. When removing the waiting cursor fails, callers record the activity type as
 * pending, and dismissCurrentDialog later retries the removal for that type.
 */
package com.renvivel.ycf.pages.moreview;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.CollageType;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.widgetpool.dialogs.RetryDialogFragment;
import com.renvivel.ycf.widgetpool.dialogs.WaitingCursorDialog;

import java.io.File;
import java.util.Locale;

public class MoreViewUtils {

    /**
     * Last fragment created by showRetryDialog; dismissWaitingCursor removes it and then sets this
     * to null.
     */
    private static RetryDialogFragment retryDialog;
    /**
     * Last fragment created by showWaitingCursor; dismissDialog sets this to null only after a
     * commit that did not throw.
     */
    private static WaitingCursorDialog waitingCursorFragment;
    /**
     * Activity type whose waiting cursor still has to be removed; set through setPendingActivity
     * and cleared by a successful dismissDialog.
     */
    private static Globals.ActivityType pendingActivityType;

    /**
     * Prefixes that NoticeItemAdapter.performAction matches action URLs against by position zero.
     * They are joined with File.separator, which is a slash on Android.
     */
    public static class ExtraUrls {
        public static final String collagesUrl;
        public static final String eyeShadowsUrl;
        public static final String eyeLinesUrl;
        public static final String eyeLashesUrl;

        static {
            String framesUrl = "ycp://extra" + File.separator + "frames";
            String presetsUrl = "ycp://extra" + File.separator + "presets";
            collagesUrl = "ycp://extra" + File.separator + "collages";
            String imageChefsUrl = "ycp://extra" + File.separator + "imagechefs";
            String bubblesUrl = "ycp://extra" + File.separator + "bubbles";
            String classicCollagesUrl = collagesUrl + File.separator + CollageType.CLASSIC.name().toLowerCase(Locale.getDefault());
            String looksUrl = "ymk://extra" + File.separator + "LOOKS";
            eyeShadowsUrl = "ymk://extra" + File.separator + "EYE_SHADOWS";
            eyeLinesUrl = "ymk://extra" + File.separator + "EYE_LINES";
            eyeLashesUrl = "ymk://extra" + File.separator + "EYE_LASHES";
        }
    }

    /**
     * Retries the waiting-cursor removal only when type equals the recorded pending type. A null
     * or different type does nothing, and the pending mark stays until a removal succeeds.
     */
    public static void dismissCurrentDialog(Globals.ActivityType type) {
        if (type != null && type == pendingActivityType) {
            if (dismissDialog(type)) {
                pendingActivityType = null;
            }
        }
    }

    /**
     * Only five categories have a badge view; any other category, and null, yields null, so
     * callers must check the result.
     */
    public static NewBadgeState.BadgeViewType toBadgeViewType(CategoryType categoryType) {
        if (categoryType == CategoryType.FRAMES) {
            return NewBadgeState.BadgeViewType.FrameView;
        } else if (categoryType == CategoryType.EFFECTS) {
            return NewBadgeState.BadgeViewType.EffectView;
        } else if (categoryType == CategoryType.COLLAGES) {
            return NewBadgeState.BadgeViewType.CollageView;
        } else if (categoryType == CategoryType.IMAGECHEFS) {
            return NewBadgeState.BadgeViewType.ImageChefView;
        } else if (categoryType == CategoryType.BUBBLETEXT) {
            return NewBadgeState.BadgeViewType.BubbleView;
        } else { //Default
            return null;
        }
    }

    /**
     * Truncates toward zero: 3 of 8 gives 37.5 and returns 37. A zero denominator makes the float
     * division Infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
     */
    public static int toPercent(ImmutableFraction progress) {
        return (int) (progress.numerator() * 100.0F / progress.denominator());
    }


    /**
     * Removes the waiting-cursor fragment from the activity registered for type. Returns true only
     * when the activity, fragment and manager exist and commit does not throw. Commit can throw
     * after the activity has saved its state; the fragment reference is then kept, so a later
     * dismissCurrentDialog can try again.
     */
    public static boolean dismissDialog(Globals.ActivityType type) {
        Globals globals = Globals.getInstance();
        Activity curActivity = globals.getActivity(type);
        if (curActivity != null && waitingCursorFragment != null) {
            FragmentManager fragmentManager = curActivity.getFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(waitingCursorFragment);
                try {
                    ft.commit();
                    waitingCursorFragment = null;
                    pendingActivityType = null;
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns false while the NetworkManager singleton is unavailable, so badges stay hidden
     * instead of failing.
     */
    public static boolean hasNewBadge(NewBadgeState.BadgeItemType type) {
        NetworkManager networkManager = NetworkManager.getInstance();

        if (networkManager == null) {
            return false;
        } else {
            return networkManager.getNewBadgeState().isItemNew(type);
        }
    }

    /**
     * Same null guard as hasNewBadge, for badges keyed by name and id.
     */
    public static boolean hasDynamicBadge(NewBadgeState.DynamicBadgeName name, long drmId) {
        NetworkManager networkManager = NetworkManager.getInstance();

        if (networkManager == null) {
            return false;
        } else {
            return networkManager.getNewBadgeState().isDynamicNew(name, drmId);
        }
    }

    /**
     * Removes the retry-dialog fragment, not the waiting cursor. Unlike dismissDialog, this commit
     * is not wrapped, so an exception propagates to the caller and the reference is kept.
     */
    public static void dismissWaitingCursor(Globals.ActivityType type) {
        Globals globals = Globals.getInstance();
        Activity curActivity = globals.getActivity(type);
        if (curActivity != null && retryDialog != null) {
            FragmentManager fm = curActivity.getFragmentManager();
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(retryDialog);
                ft.commit();
                retryDialog = null;
            }
        }
    }

    public static void setPendingActivity(Globals.ActivityType type) {
        pendingActivityType = type;
    }

    /**
     * Marks the dynamic badge as seen; does nothing without a NetworkManager.
     */
    public static void setDynamicBadgeTime(NewBadgeState.DynamicBadgeName name, long id) {
        NetworkManager networkManager = NetworkManager.getInstance();

        if (networkManager == null) {
            return;
        } else {
            networkManager.getNewBadgeState().markDynamicSeen(name, id);
        }
    }

    /**
     * Marks a whole badge view as seen, with the same NetworkManager guard.
     */
    public static void clearBadge(NewBadgeState.BadgeViewType type) {
        NetworkManager networkManager = NetworkManager.getInstance();

        if (networkManager == null) {
            return;
        } else {
            networkManager.getNewBadgeState().markViewSeen(type);
        }
    }

    /**
     * The visibility change is posted to the UI thread, so this can be called from a network
     * callback. Nothing is posted when the activity is null or the item has no new badge.
     */
    public static void showNewBadgeView(Activity activity, final View view, NewBadgeState.BadgeItemType type) {
        // update new icon
        if (activity != null && hasNewBadge(type)) {
            // do on ui thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * replace() swaps out whatever fragment sits in dlgContainer. A null or empty msg leaves the
     * fragment's message unset. The new fragment is stored statically before the finishing check,
     * so dismissWaitingCursor will still target it even if it was never committed.
     */
    public static void showRetryDialog(
            Activity activity,
            final View.OnClickListener clickListener,
            int dlgContainer,
            String msg) {
        if (activity == null) {
            return;
        }

        retryDialog = new RetryDialogFragment();
        retryDialog.setRetryListener(clickListener);
        if (msg != null && !msg.isEmpty()) {
            retryDialog.setMessage(msg);
        }
        FragmentManager fm = activity.getFragmentManager();
        if (fm != null && !activity.isFinishing()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.animator.panel_fade_in, R.animator.panel_fade_out);
            ft.replace(dlgContainer, retryDialog);
            try {
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showWaitingCursor(Globals.ActivityType type, int dlgContainer) {

        Globals globals = Globals.getInstance();
        Activity activity = globals.getActivity(type);
        if (activity == null) {
            return;
        }

        // Stored before the commit so dismissDialog can find it; any previous cursor's reference
        // is overwritten here.
        waitingCursorFragment = WaitingCursorDialog.newInstance(false);

        FragmentManager fm = activity.getFragmentManager();
        if (fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(dlgContainer, waitingCursorFragment);
        // Unlike showRetryDialog, this commit has no finishing check and no exception handling.
        ft.commit();
    }
}
