/*
 * Shows the downloadable collage or frame categories in an expandable list and opens
 * ExtraDownloadActivity when an openable group is tapped. onCreate inflates a hidden ad view, then
 * readIntentAndInit reads the "type" and "categoryId" extras, titles the top bar and builds the
 * adapter. When a categoryId is given, it attaches a waiting indicator that openCategoryById
 * closes once it reaches the matching group. The activity also listens to NetworkManager's
 * removal, cancel, error and progress callbacks; each one moves to the UI thread, finds the
 * visible grid items whose tag id equals the download id, and updates their button state and tag
 * state together. onDestroy removes these listeners and releases the adapter.
 */
package com.renvivel.ycf.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.NetworkBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.moreview.DownloadCategoryAdapter;
import com.renvivel.ycf.pages.moreview.DownloadGridItem;
import com.renvivel.ycf.pages.moreview.DownloadGridItemTag;
import com.renvivel.ycf.pages.moreview.MoreViewUtils;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.utility.ViewName;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ExtraDownloadCategoryActivity extends NetworkBaseActivity implements NetworkManager.RemovalListener, NetworkManager.CancelListener, NetworkManager.ErrorListener, NetworkManager.ProgressListener {
    static {
        UUID.randomUUID();
    }
    private static final String TAG = "ExtraDownloadCategoryActivity";
    /**
     * Set only by readIntentAndInit, and only to COLLAGES or FRAMES; any other "type" leaves it
     * null, so updateNewBadge returns early and a group click puts no "type" extra.
     */
    private CategoryType categoryType = null;
    /**
     * Raw string from the "categoryId" extra. When non-null, a waiting indicator is shown, and
     * openCategoryById parses it as a long group id.
     */
    private String categoryId = null;
    private View noContentView;
    private DownloadCategoryAdapter adapter;
    private AnimatedExpandableListView expandableListView;
    private LinearLayout adView;
    private LinearLayout adContainer;
    /**
     * Attached in readIntentAndInit when a categoryId is present, and closed by openCategoryById
     * when the matching group is found.
     */
    private final LoadingIndicator.SessionState2 sessionState = new LoadingIndicator.SessionState2();
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleBackPressed();
        }
    };
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning true consumes the click, so a group the adapter does not report as
            // openable neither expands nor collapses, and nothing is launched.
            final boolean isNewGroup = adapter.isGroupOpenable(groupPosition);
            if (!isNewGroup) {
                return true;
            }
            Globals.getInstance().onBetaChanged(true);
            final Intent i = new Intent(ExtraDownloadCategoryActivity.this, ExtraDownloadActivity.class);

            if (categoryType == CategoryType.COLLAGES) {
                i.putExtra("type", "collages");
            } else if (categoryType == CategoryType.FRAMES) {
                i.putExtra("type", "frames");
            }
            i.putExtra("EXTRA_KEY_CATEGORY_ID", adapter.getGroupId(groupPosition));
            i.putExtra("EXTRA_KEY_CATEGORY_NAME", adapter.getGroupName(groupPosition));
            startActivity(i);
            // Finishing here takes this category list off the back stack, so the detail screen is
            // not left with this list beneath it.
            finish();
            return true;
        }
    };

    ////////////////////////////////////////////////////////////////////////
    // Init related function
    ////////////////////////////////////////////////////////////////////////

    private List<DownloadGridItem> findGridItemsByDownloadId(long downloadId){
        // Scans only the rows currently attached to the list (getChildCount covers visible
        // children), so off-screen items are not found. Rows with no collage grid are skipped.
        // Every matching item is collected, so one download id can yield several items or an empty
        // list.
        List<DownloadGridItem> downloadingGridItems = new ArrayList<>();
        int itemCount = expandableListView.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View view = expandableListView.getChildAt(i);

            ViewGroup gvCollage = (ViewGroup) view.findViewById(R.id.ExtraDownloadCategoryCollageGridView);
            if(gvCollage == null){
                continue;
            }

            int collageGvChildCount = gvCollage.getChildCount();
            for (int j = 0; j < collageGvChildCount; j++) {
                // Assumes every child of the grid is a DownloadGridItem whose tag is a
                // DownloadGridItemTag.
                DownloadGridItem downloadGridItem = (DownloadGridItem) gvCollage.getChildAt(j);
                DownloadGridItemTag tag = (DownloadGridItemTag) downloadGridItem.getTag();
                if (tag.getTid() == downloadId) {
                    downloadingGridItems.add(downloadGridItem);
                }
            }
        }
        return downloadingGridItems;

    }
    private void readIntentAndInit() {
        final Bundle bundle = getIntent().getExtras();
        // With no extras or no "type" key, the title, categoryType and categoryId keep their
        // defaults, but the list and adapter are still set up below.
        if (bundle != null && bundle.containsKey("type")) {
            categoryId = bundle.getString("categoryId");
            String type = bundle.getString("type");
            String title = getApplicationContext().getString(R.string.app_name);

            // Any type other than "collages" or "frames" keeps the app name as title and leaves
            // categoryType null.
            if (type.equals("collages")) {
                title = getApplicationContext().getString(R.string.common_Collage);
                categoryType = CategoryType.COLLAGES;
            } else if (type.equals("frames")) {
                title = getApplicationContext().getString(R.string.common_Frame);
                categoryType = CategoryType.FRAMES;
            }

            View topToolBar = findViewById(R.id.ExtraDownloadCategoryTopBar);
            if (topToolBar != null) {
                TextView topToolBarTitleTv = (TextView) topToolBar.findViewById(R.id.moduleTitle);
                topToolBarTitleTv.setText(title);
            }
        }

        Log.d(TAG, "initNetworkManager");
        NetworkManager.getInstance();

        // Must be found before refreshAdapter, which hides it.
        noContentView = findViewById(R.id.ExtraDownloadCategoryNoContentView);
        expandableListView = (AnimatedExpandableListView) findViewById(R.id.ExtraDownloadCategoryExpandableListView);

        refreshAdapter();

        if (Globals.pushEnabled && !Globals.isBaiduPush) {
            if (!NetworkManager.checkGooglePlayServices(this)) {
                Log.i(TAG, "No Google Play Services.");
            }
        }

        // Shows a waiting indicator only when a specific category was requested; openCategoryById
        // closes it on a match.
        if (categoryId != null) {
            sessionState.attach(showWaitingCursor());
        }
    }

    /**
     * Builds a new adapter for the current categoryType and hides the no-content view.
     * reloadClickListener calls this too, which is also the retry listener handed to the base
     * activity.
     */
    private void refreshAdapter() {
        noContentView.setVisibility(View.GONE);

        adapter = new DownloadCategoryAdapter(this, categoryType, reloadClickListener);
        expandableListView.setAdapter(adapter);
    }

    ////////////////////////////////////////////////////////////////////////
    // Common UI related function
    ////////////////////////////////////////////////////////////////////////
    private void registerListeners() {
        View topToolBar = findViewById(R.id.ExtraDownloadCategoryTopBar);
        if (topToolBar != null) {
            View topToolBarBackBtn = topToolBar.findViewById(R.id.topToolBarBackBtnContainer);
            // The back button in the top bar runs handleBackPressed, the same path as the hardware
            // back key in onKeyUp.
            topToolBarBackBtn.setOnClickListener(backClickListener);
        }

        expandableListView.setOnGroupClickListener(groupClickListener);

        NetworkManager networkManager = NetworkManager.getInstance();
        // NetworkManager.getInstance is null-checked here, so the four download listeners are
        // registered only when an instance exists; unregisterListeners mirrors this.
        if (networkManager != null) {
            networkManager.addRemovalListener(this);
            networkManager.addCancelListener(this);
            networkManager.addErrorListener(this);
            networkManager.addProgressListener(this);
        }
    }

    private void unregisterListeners() {
        NetworkManager networkManager = NetworkManager.getInstance();
        if (networkManager != null) {
            networkManager.removeRemovalListener(this);
            networkManager.removeCancelListener(this);
            networkManager.removeErrorListener(this);
            networkManager.removeProgressListener(this);
        }
    }

    /**
     * Maps the category to its badge type and clears that badge on every resume; a null or
     * unlisted category returns without clearing anything.
     */
    private void updateNewBadge() {
        NewBadgeState.BadgeItemType targetbadge = null;

        if (categoryType == CategoryType.COLLAGES) {
            targetbadge = NewBadgeState.BadgeItemType.CollageItem;
        } else if (categoryType == CategoryType.FRAMES) {
            targetbadge = NewBadgeState.BadgeItemType.FrameItem;
        } else if (categoryType == CategoryType.EFFECTS) {
            targetbadge = NewBadgeState.BadgeItemType.EffectItem;
        } else if (categoryType == CategoryType.IMAGECHEFS) {
            targetbadge = NewBadgeState.BadgeItemType.ImageChefItem;
        } else if (categoryType == CategoryType.BUBBLETEXT) {
            targetbadge = NewBadgeState.BadgeItemType.BubbleItem;
        } else {
            return;
        }
        NetworkManager.getInstance().getNewBadgeState().clearItemBadge(targetbadge);
    }

    @Override
    protected View.OnClickListener getRetryListener() {
        return reloadClickListener;
    }

    /**
     * Expands every group, and for the group whose id equals the parsed categoryId, closes the
     * indicator and simulates a click on it. Example: categoryId "42" with group ids 10 and 42
     * expands group 0, then expands group 1 and clicks it. The loop has no break, so later groups
     * are still expanded. A categoryId of "-1" counts as none, and a non-numeric one makes
     * Long.parseLong throw NumberFormatException.
     */
    public void openCategoryById() {
        long desireGroupId = -1;
        if (categoryId != null) {
            desireGroupId = Long.parseLong(categoryId);
        }
        for (int i = 0; i < adapter.getGroupCount(); ++i) {
            if (!expandableListView.isGroupExpanded(i)) {
                expandableListView.expandGroup(i);
            }
            if (desireGroupId != -1 && adapter.getGroupId(i) == desireGroupId) {
                sessionState.close();
                groupClickListener.onGroupClick(null, null, i, desireGroupId);
            }
        }
    }

    public void showNoContentView() {
        noContentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_extra_download_category);

        StatusManager.getInstance().setTag(ViewName.extraDownloadCategoryPage);
        // onPause stores this page's name and onResume clears it, so a match here means the last
        // page paused in the shared Globals was this one; stale fragments are then cleared.
        if (Globals.getInstance().getCurrentViewName() == ViewName.extraDownloadCategoryPage) {
            StatusManager.getInstance().clearFragments();
        }

        // native ad footer, hidden by default
        final LayoutInflater adInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and hidden; onDestroy removes it from the list footer and
        // empties it and its ad container.
        adView = (LinearLayout) adInflater.inflate(R.layout.view_extra_download_ads, null);

        if (adView != null) {
            adView.setVisibility(View.GONE);
            adContainer = ((LinearLayout) adView.findViewById(R.id.native_ad_container));
        }

        // readIntentAndInit must run first, because registerListeners uses the list view it finds.
        readIntentAndInit();
        registerListeners();
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        super.onDestroy();

        if (expandableListView != null && adView != null) {
            expandableListView.removeFooterView(adView);
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        if (adView != null) {
            adView.removeAllViews();
        }

        unregisterListeners();
        // adapter is always set, since readIntentAndInit calls refreshAdapter from onCreate.
        adapter.release();
    }


    @Override
    public boolean onNavigateBack() {
        // Opens the Extras screen and reports the navigation as handled; this activity is not
        // finished here.
        Intent i = new Intent(this, ExtrasActivity.class);
        startActivity(i);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated BACK press is tracked, so onKeyUp can tell that the press
        // began on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled here only when no fragment is on the back stack and the tracked press
        // was not canceled.
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled()) {
            handleBackPressed();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "[onPause]");
        // Records this page as the last paused one; onCreate of a new instance checks this value.
        Globals.getInstance().setCurrentViewName(ViewName.extraDownloadCategoryPage);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "[onResume]");
        super.onResume();

        // I'm active!
        Globals.getInstance().setCurrentViewName(null);

        // Entering the category clears its "new" badge.
        updateNewBadge();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "[onStart]");
        super.onStart();
        StatusManager.getInstance().setTag(ViewName.extraDownloadCategoryPage);
        StatusManager.getInstance().setEnabled(true);
    }

    @Override
    public void onRemoved(final long downloadId) {
        Log.i(TAG, "[onDownloadComplete] tid: " + downloadId);
        // View updates are posted with runOnUiThread, which runs them at once when already on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<DownloadGridItem> downloadedGridItems = findGridItemsByDownloadId(downloadId);
                for (DownloadGridItem downloadGridItem : downloadedGridItems) {
                    DownloadGridItemTag downloadGridItemTag = (DownloadGridItemTag) downloadGridItem.getTag();
                    // Completion marks every matching item Downloaded, whatever state it was in.
                    downloadGridItem.setDownloadBtnState(DownloadGridItem.DownloadState.Downloaded);
                    downloadGridItemTag.setState(DownloadGridItem.DownloadState.Downloaded);
                }
            }
        });
    }

    @Override
    public void onError(final long downloadId, final TaskFailure taskFailure) {
        Log.i(TAG, "[onDownloadError] " + taskFailure + " tid: " + downloadId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<DownloadGridItem> downloadingGridItems = findGridItemsByDownloadId(downloadId);
                for (DownloadGridItem downloadGridItem : downloadingGridItems) {
                    DownloadGridItemTag downloadGridItemTag = (DownloadGridItemTag) downloadGridItem.getTag();
                    // Only items still Downloading switch to Error, so an error does not override
                    // an item already marked Downloaded or CanDownload.
                    if (downloadGridItem != null && downloadGridItemTag.getState() == DownloadGridItem.DownloadState.Downloading) {
                        downloadGridItem.setDownloadBtnState(DownloadGridItem.DownloadState.Error);
                        downloadGridItemTag.setState(DownloadGridItem.DownloadState.Error);
                    }
                }
            }
        });
    }

    @Override
    public void onProgress(final long downloadId, final ImmutableFraction progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<DownloadGridItem> downloadingGridItems = findGridItemsByDownloadId(downloadId);
                for (DownloadGridItem downloadGridItem : downloadingGridItems) {
                    if(progress == null || downloadGridItem == null)
                        continue;
                    // The first progress event moves an item in any other state, for example
                    // CanDownload or Error, to Downloading. Downloaded items keep their state but
                    // still receive the progress value below.
                    if (((DownloadGridItemTag) downloadGridItem.getTag()).getState() != DownloadGridItem.DownloadState.Downloading && ((DownloadGridItemTag) downloadGridItem.getTag()).getState() != DownloadGridItem.DownloadState.Downloaded) {
                        ((DownloadGridItemTag) downloadGridItem.getTag()).setState(DownloadGridItem.DownloadState.Downloading);
                        downloadGridItem.setDownloadBtnState(DownloadGridItem.DownloadState.Downloading);
                    }
                    downloadGridItem.setProgress(MoreViewUtils.toPercent(progress));
                }
            }
        });
    }

    @Override
    public void onCancelled(final long downloadId) {
        Log.i(TAG, "[onDownloadCancel] tid: " + downloadId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<DownloadGridItem> downloadingGridItems = findGridItemsByDownloadId(downloadId);
                for (DownloadGridItem downloadGridItem : downloadingGridItems) {
                    DownloadGridItemTag downloadGridItemTag = (DownloadGridItemTag) downloadGridItem.getTag();
                    // A cancel returns Downloading items to CanDownload so their button can start
                    // the download again.
                    if (downloadGridItem != null && downloadGridItemTag.getState() == DownloadGridItem.DownloadState.Downloading) {
                        downloadGridItem.setDownloadBtnState(DownloadGridItem.DownloadState.CanDownload);
                        downloadGridItemTag.setState(DownloadGridItem.DownloadState.CanDownload);
                    }
                }
            }
        });
    }

    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            refreshAdapter();
        }
    };
}
