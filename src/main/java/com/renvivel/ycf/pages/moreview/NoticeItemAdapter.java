/*
 * Feeds a paged list of notices into an expandable list, where each notice is a group with exactly
 * one child showing its description and action button. The constructor asks the server for notice
 * status and compares its last-modified time with the stored one to decide whether the first page
 * bypasses the cache, then loads that page. Drawing the last group view loads the next page.
 * Network callbacks post their list and dialog changes through the handler, while the
 * waiting-cursor and retry fragments go through MoreViewUtils. Tapping an action sends its URL to
 * a companion app, a view intent, or an in-app URI handler.
 */
package com.renvivel.ycf.pages.moreview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.torletro.beautycircle.Intents;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.clflurry.NoticeItemClickEvent;
import com.renvivel.ycf.clflurry.NoticeItemUrlClickEvent;
import com.renvivel.ycf.database.catalog.notice.Notice;
import com.renvivel.ycf.kernelctrl.PreferenceHelper;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetStatusTask;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetTemplatesTask2;
import com.renvivel.ycf.kernelctrl.networkmanager.task.NoticesResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.StatusResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.utility.MarketUtils;
import com.renvivel.ycf.utility.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.LifecycleGuards;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialogs.AlertDialog;

/**
 * Adapts notices to an expandable list view.
 */
public final class NoticeItemAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "NoticeItemAdapter";

    private Activity activity;

    /**
     * Created with the constructing thread's Looper, so construction needs a Looper thread. The
     * callbacks post here so that groupIds, noticesById and the dialogs change on that thread.
     */
    private Handler handler;

    private NetworkManager networkManager;

    // List of current group ids.
    private List<Long> groupIds = new ArrayList<Long>();

    // Maps all current group ids to their group data objects.
    private Map<Long, Notice> noticesById;

    // Whether the server has more groups available.
    private boolean hasMore = true;

    // Listener for the retry dialog.
    private View.OnClickListener clickListener;

    // Last group count which notices requested
    private int lastRequestedCount;
    /**
     * True when the server's notice last-modified time is newer than the stored one; the first
     * page request then ignores the cache.
     */
    private boolean beautyTipUpdated = false;

    /**
     * Sent with every page request and persisted through PreferenceHelper. When the status shows
     * no update, it is read from storage; otherwise the first notice response fills it.
     */
    private long lastNoticeTime;
    /**
     * Stays true until lastNoticeTime is settled, either from storage in the status callback or
     * from the first response whose total count differs from it.
     */
    private boolean awaitingInitialTime;

    /**
     * Intent action used both to find the companion package's activity and to launch it.
     */
    public static String extraDownloadAction = "com.torletro.action.EXTRA_DOWNLOAD";

    /**
     * Without a NetworkManager, nothing is requested and no waiting cursor is shown, so the list
     * stays empty.
     */
    public NoticeItemAdapter(Activity activity, View.OnClickListener listener, boolean notUseCache) {
        this.activity = activity;
        handler = new Handler();
        groupIds = new ArrayList<Long>();

        networkManager = NetworkManager.getInstance();

        noticesById = new HashMap<Long, Notice>();

        clickListener = listener;
        lastRequestedCount = 0;
        awaitingInitialTime = true;

        if (networkManager != null) {
            // request notice status
            networkManager.enqueueTask(new GetStatusTask(new GetStatusTask.GetStatusCallback() {
                @Override
                public void onCancel(Void result) {
                    Log.i(TAG, "RetrieveBeautyTipStatusResponse cancel");
                }

                @Override
                public void onResult(StatusResponse result) {
                    Log.d(TAG, "RetrieveBeautyTipStatusResponse complete");

                    beautyTipUpdated = false;
                    long noticeLastModified = result.getNoticeStatus().getLastModified();
                    // The stored value defaults to 0, so on a first run any positive server time
                    // counts as an update. For example, stored 100 with server 150 marks an
                    // update, stores 150 and loads with the cache ignored; stored 150 with server
                    // 150 keeps the cache.
                    if (PreferenceHelper.getNoticeLastModified(0L) < noticeLastModified) {
                        beautyTipUpdated = true;
                        PreferenceHelper.setNoticeLastModified(noticeLastModified);
                    }

                    // Read last notice time
                    if (!beautyTipUpdated) {
                        // Only when nothing changed is the stored value trusted. After an update,
                        // awaitingInitialTime stays true so the first notice response supplies the
                        // value.
                        awaitingInitialTime = false;
                        lastNoticeTime = PreferenceHelper.getNoticeTotalCount(NoticeItemAdapter.this.activity, 0L);
                    }

                    // groupIds is still empty here, so this requests the first page.
                    loadNotices(beautyTipUpdated);
                }

                @Override
                public void onError(final TaskFailure taskFailure) {
                    Log.i(TAG, "RetrieveBeautyTipStatusResponse error");

                    // Posted so that the dialog and fragment work runs on the handler's thread
                    // rather than the callback's.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideWaitingCursor();
                            if (!NetworkManager.isNetworkConnected()) {
                                showNetworkUnavailableDialog();
                            } else {
                                showRetryDialog(NetworkManager.getNetworkErrorMessage(taskFailure.getException()));
                            }
                        }
                    });
                }
            }));
            showWaitingCursor();
        }
    }

    /**
     * Shared by every page request, so pages append in the order their responses arrive. A cancel
     * or error clears all groups through showRetryDialog.
     */
    private GetTemplatesTask2.TemplateCallback listNoticeCallback = new GetTemplatesTask2.TemplateCallback() {
        @Override
        public void onCancel(Void result) {
            Log.i(TAG, "ListNoticeTask cancel.");

            handler.post(new Runnable() {

                @Override
                public void run() {
                    hideWaitingCursor();
                    // An empty message leaves the retry fragment's message unset.
                    showRetryDialog("");
                }
            });
        }

        public void onResult(final NoticesResponse response) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Collection<Notice> notices = response.getNotices();
                    // A notice whose id is already present is appended to groupIds again while its
                    // map entry is overwritten, so it appears twice in the list.
                    for (Notice notice : notices) {
                        long noticeId = notice.getId();
                        groupIds.add(noticeId);
                        noticesById.put(notice.getId(), notice);
                    }
                    // An empty page ends paging: hasMore turns false and getGroupView stops
                    // requesting more.
                    hasMore = (notices.size() > 0);

                    // Store the latest value reported by the server
                    if (awaitingInitialTime && lastNoticeTime != response.getTotalCount()) {
                        lastNoticeTime = response.getTotalCount();
                        PreferenceHelper.setNoticeTotalCount(activity, lastNoticeTime);
                        awaitingInitialTime = false;
                    }

                    notifyDataSetChanged();

                    hideWaitingCursor();
                }

            });
        }

        public void onError(final TaskFailure taskFailure) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideWaitingCursor();
                    showRetryDialog(NetworkManager.getNetworkErrorMessage(taskFailure.getException()));
                }
            });
        }
    };

    /**
     * Each group has exactly one child, and that child is the group's own notice.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Notice noticeData = (Notice) getChild(groupPosition, childPosition);

        NoticeGridItemChild view;
        if (convertView != null) {
            view = (NoticeGridItemChild) convertView;
        } else {
            // The action listener is attached only when a view is created; recycled views keep
            // theirs, and the tag set below tells the listener which group to act on.
            view = new NoticeGridItemChild(activity);
            view.setActionOnclickListener(actionClickListener);
        }
        view.setTag(Integer.valueOf(groupPosition));
        view.setFeatureDescription(noticeData.getDescription());
        view.setActionName(noticeData.getActionName());
        view.setExpanded(true);
        return view;
    }

    @Override
    public Object getGroup(int groupPosition) {
        long groupId = getGroupId(groupPosition);
        // Yields null for an id that has no map entry.
        return noticesById.containsKey(groupId) ? noticesById.get(groupId) : null;
    }

    @Override
    public int getGroupCount() {
        return groupIds.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Throws IndexOutOfBoundsException for a position past the end of groupIds.
        return groupIds.get(groupPosition).longValue();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Notice noticeData = (Notice) getGroup(groupPosition);
        Long id = getGroupId(groupPosition);
        NoticeGridItem view;
        if (convertView != null) {
            view = (NoticeGridItem) convertView;
        } else {
            view = new NoticeGridItem(activity);
        }
        view.setTag(Integer.valueOf(groupPosition));

        // The new icon shows for ids above the highest id already seen in the notice view. For
        // example, with a seen maximum of 120, id 121 shows it and id 120 hides it.
        long seenMaxTid = networkManager.getNewBadgeState().getSeenMaxTid(NewBadgeState.BadgeViewType.NoticeView);
        view.setNewIconVisibility(id > seenMaxTid ? View.VISIBLE : View.INVISIBLE);

        if (noticeData != null) {
            view.setFeature(noticeData.getFeature());
            view.setDate(noticeData.getDate().toString());
        } else {
            Log.i(TAG, "notice metadata is null!!!");
        }

        // Paging trigger: the last group is being drawn, more may exist, and this count has not
        // been requested yet. lastRequestedCount stops repeated redraws of the same last row from
        // queuing duplicate requests. For example, with 15 groups, drawing position 14 requests
        // once and records 15.
        if (hasMore && groupPosition >= getGroupCount() - 1 && lastRequestedCount != getGroupCount()) {
            lastRequestedCount = getGroupCount();
            loadNotices(false);
        }

        if (isExpanded) {
            view.showArrowUp();
        } else {
            view.showArrowDown();
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Sends a click event for the expanded notice; an id with no map entry sends nothing.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        long groupId = getGroupId(groupPosition);
        if (noticesById != null) {
            Notice notice = noticesById.get(groupId);
            if (notice != null) {
                new NoticeItemClickEvent(notice.getId()).send();
            }
        }
    }

    /**
     * Only the ids are cleared; noticesById keeps its old entries until later responses overwrite
     * them by id.
     */
    public void clearGroups() {
        groupIds.clear();
        notifyDataSetChanged();
    }

    /**
     * If the waiting cursor cannot be removed now, the Notice type is marked pending so that
     * MoreViewUtils.dismissCurrentDialog can remove it later.
     */
    private void hideWaitingCursor() {
        if(!MoreViewUtils.dismissDialog(Globals.ActivityType.Notice)) {
            MoreViewUtils.setPendingActivity(Globals.ActivityType.Notice);
        }
    }


    /**
     * The list is cleared first, so the next loadNotices call computes its start value from zero
     * groups.
     */
    private void showRetryDialog(String msg) {
        clearGroups();

        MoreViewUtils.showRetryDialog(activity, clickListener, R.id.noticeRetryDialogContainer, msg);
    }

    /**
     * The value passed is one more than the number of groups held: 0 groups gives 1, and 15 groups
     * gives 16. Each request asks for 15 items, with a zero Date.
     */
    private void loadNotices(boolean ignoreCache) {
        int page = groupIds.size() + 1;
        networkManager.enqueueTask(new GetTemplatesTask2(new Date(0L), page, 15, ignoreCache, lastNoticeTime, listNoticeCallback));
    }

    /**
     * Dispatches by prefix, testing indexOf equal to zero, in this order: the ymk extra prefix,
     * then market, http or https, then the ybc scheme, then any other string as a generic VIEW
     * intent. Only the market and web branch catches launch failures; the others let
     * ActivityNotFoundException reach actionClickListener.
     */
    private static void performAction(String actionUrl, Activity activity) {
        if (activity == null) {
            return;
        }
        Log.d(TAG, "doAction() actionUrl=" + actionUrl);
        if (actionUrl.indexOf("ymk://extra") == 0) {

            ActivityInfo info = findAppInfo();
            // With no activity in the companion package that answers extraDownloadAction, the user
            // is sent to that package's store page instead.
            if (info == null) {
                //Go to the download page.
                MarketUtils.openInPlayStoreWithReferrer(activity, "com.torletro.youcammakeup", "notice");
            } else {

                // The category id starts at one fixed value and is replaced when the URL starts
                // with one of the three eye prefixes from ExtraUrls; any other ymk extra URL keeps
                // the starting value.
                Long categoryID = 1420011L;

                Intent intent = new Intent();
                intent.setClassName("com.torletro.youcammakeup", info.name);

                if (actionUrl.indexOf(MoreViewUtils.ExtraUrls.eyeShadowsUrl) == 0) {
                    categoryID = 1420012L;
                } else if (actionUrl.indexOf(MoreViewUtils.ExtraUrls.eyeLashesUrl) == 0) {
                    categoryID = 1420015L;
                } else if (actionUrl.indexOf(MoreViewUtils.ExtraUrls.eyeLinesUrl) == 0) {
                    categoryID = 1420013L;
                }
                intent.setAction(extraDownloadAction);
                intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", categoryID);
                intent.putExtra("KEY_EXTRA_DOWNLOAD_SOURCE", "com.torletro.youperfect");
                Log.d(TAG, "doAction() categoryID=" + categoryID);

                activity.startActivity(intent);
            }
        } else if (actionUrl.indexOf("market://") == 0 || actionUrl.indexOf("http://") == 0 || actionUrl.indexOf("https://") == 0) {
            Uri uri = Uri.parse(actionUrl);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // Only market links get FLAG_ACTIVITY_NEW_TASK.
            if (actionUrl.indexOf("market://") == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (actionUrl.indexOf("ybc://") == 0) {
            Uri uri = Uri.parse(actionUrl);
            Intents.openUri(activity, uri, null, null);
        } else {
            // The catch covers only a failing parse; a parsed URI that no activity handles still
            // throws from startActivity to the caller.
            Uri uri = Uri.EMPTY;
            try {
                uri = Uri.parse(actionUrl);
            } catch (NullPointerException e) {
                return; //Ignore
            }
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            activity.startActivity(intent);
        }
    }

    /**
     * Finds the activity in the companion package that accepts extraDownloadAction in the default
     * category. A null result makes performAction open the store page.
     */
    private static ActivityInfo findAppInfo() {

        return PackageUtils.queryActivityInfo(
                Globals.getInstance().getPackageManager(),
                "com.torletro.youcammakeup",
                extraDownloadAction,
                Intent.CATEGORY_DEFAULT,
                null);
    }

    private void showNetworkUnavailableDialog() {
        // No dialog is built when LifecycleGuards rejects the activity.
        if (!LifecycleGuards.activityCondition(activity).check()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.network_not_available);
        builder.setPositiveButton(R.string.dialog_Ok, null);
        builder.setPositiveButtonColor(Globals.getInstance().getResources().getColor(R.color.no_network_dialog_ok));
        builder.setPositiveButtonStyle(AlertDialog.TextStyle.BOLD);
        builder.show();
    }

    private void showWaitingCursor() {
        MoreViewUtils.showWaitingCursor(Globals.ActivityType.Notice, R.id.noticeWaitingCursorContainer);
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Globals globals = Globals.getInstance();
            // The activity is looked up again through Globals instead of using the field, and the
            // click is ignored when none is registered.
            final Activity activity = globals.getActivity(Globals.ActivityType.Notice);
            if (activity == null) { //The activity is finished or destroyed
                return;
            }
            // The position comes from the tag that getChildView sets on each child view.
            Integer position = (Integer) v.getTag();
            Notice noticeData = (Notice) getGroup(position.intValue());

            String actionUrl = noticeData.getActionUrl();

            new NoticeItemUrlClickEvent(noticeData.getId()).send();
            try {
                performAction(actionUrl, activity);
            } catch (ActivityNotFoundException ex) {
                // A launch failure for a ymk-scheme URL while the companion package is not enabled
                // leads to the store page; any other missing activity is only logged.
                if (isYmkScheme(Uri.parse(actionUrl)) && !PackageUtils.isPackageEnabled("com.torletro.youcammakeup")) {
                    // Go to app market and let user install YMK
                    MarketUtils.openInPlayStoreWithReferrer(activity, "com.torletro.youcammakeup", "notice");
                } else {
                    Log.i(TAG, "ActivityNotFound! actionUrl=" + actionUrl);
                }
            }
        }
    };

    private static boolean isYmkScheme(Uri uri) {
        // Compares the URI scheme with the scheme string from resources; a null uri or a null
        // scheme gives false.
        return uri != null &&
                Globals.getInstance().getString(R.string.appscheme_ymk).equals(uri.getScheme()) ;
    }
}
