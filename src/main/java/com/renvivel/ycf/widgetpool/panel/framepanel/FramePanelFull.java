/*
 * A fragment that holds the full frame picker: an animated expandable list of frame groups backed
 * by FramePanelAdapter, with the FrameManager singleton as the shared source of frame data.
 * animatePanel shows or hides the panel; showing reloads the frames, and handling starts only when
 * the slide-in ends and panelReady is set. itemClickListener cancels, applies or starts a download
 * according to the state stored in the item's tag, and DownloadCallback routes the network events
 * back through posted runnables. itemLongClickListener puts the adapter into its expand mode for
 * pending items, frameSelectListener deletes a frame and rebuilds the list, and applyFrame passes
 * the chosen frame id to the hosting activity, which must be an EditViewActivity.
 */
package com.renvivel.ycf.widgetpool.panel.framepanel;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ExpandableListView;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.StyledDialogFragment;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.moreview.DownloadGridItem;
import com.renvivel.ycf.pages.moreview.DownloadGridItem.DownloadState;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.utility.ViewAnimationUtils;
import com.renvivel.ycf.widgetpool.common.DelegatingExpandableAdapter;
import com.renvivel.ycf.widgetpool.frameview.FrameCtrl;
import com.renvivel.ycf.widgetpool.panel.EffectPanelListener;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;
import com.pf.common.utility.Log;

public class FramePanelFull extends Fragment implements EffectPanelListener {
    /**
     * Set in onCreateView. onActivityCreated and animatePanel dereference it, so they must run
     * after the view has been created.
     */
    private View rootView;
    private AnimatedExpandableListView expandableListView;
    private View closeButton;
    private NetworkManager networkManager;
    private StatusListener statusListener;

    /**
     * Package-visible so DownloadCallback's runnables can reach it. It is null after
     * releaseAdapter, so callbacks that arrive later must check it.
     */
    FramePanelBase adapter;
    /**
     * True only from the end of a show animation until the next animatePanel call.
     * itemClickListener ignores events while it is false.
     */
    private boolean panelReady = false;



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The panel starts hidden; animatePanel with type 0 makes it visible.
        rootView.setVisibility(View.INVISIBLE);

        expandableListView = (AnimatedExpandableListView) rootView
                .findViewById(R.id.framePanelExpandableGridView);

        closeButton = rootView.findViewById(R.id.framePanelCloseBtn);

        networkManager = NetworkManager.getInstance();

        // statusListener must exist before bindListeners registers it with StatusManager.
        initStatusListener();
        bindListeners();

        // The list shows FrameManager's frame groups, read afresh each time the panel is shown.
        adapter = new FramePanelAdapter(getActivity(), itemClickListener, itemLongClickListener, frameSelectListener);
        expandableListView.setAdapter(adapter);
    }

    /** Reloads FrameManager's frame groups into the list, all groups expanded. */
    private void loadFrames() {
        frameHelper.clearAll();
        frameHelper.refresh(new Runnable() {
            @Override
            public void run() {
                // Pending changes are committed before the adapter is refreshed. The adapter may
                // already have been released by the time refresh calls back.
                frameHelper.commitPending();
                if (adapter == null) return;
                adapter.onDownloadStart();
                adapter.notifyDataSetChanged();
                // Every group is opened after a reload, so all frames are visible at once.
                for (int i = 0; i < adapter.getGroupCount(); ++i) {
                    expandableListView.expandGroup(i);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.frame_panel_full, container, false);

        rootView = v;

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are unregistered before the adapter and statusListener are dropped.
        unbindListeners();
        releaseAdapter();
    }

    public void bindListeners() {
        expandableListView.setOnGroupClickListener(groupClickListener);
        closeButton.setOnClickListener(closeClickListener);
        StatusManager.getInstance().addFlagListener(statusListener);
    }

    public void initStatusListener() {
        Log.i("BC_LOG", "initValue");
        statusListener = new StatusListener();
    }

    /**
     * The shared FrameManager singleton, used here to load, download, delete and locate frames.
     */
    final FrameManager frameHelper = FrameManager.getInstance();

    /**
     * Handles an event on the item at group index and child childIndex. While the adapter's
     * selection mode is on, the event only closes the touch mask and turns expand mode off.
     * Otherwise the state in the item's tag picks the action: Downloading with an id cancels,
     * Downloaded applies the frame, and any other state starts a download.
     */
    DelegatingExpandableAdapter.OnGroupLongClickListener itemClickListener = new DelegatingExpandableAdapter.OnGroupLongClickListener() {
        @Override
        public void onGroupLongClick(View view, int index, int childIndex) {
            if (!panelReady || adapter == null) {
                return;
            }

            if (adapter.isSelectionEnabled()) {
                DialogUtils2.dismissTouchMask();
                adapter.setExpandEnabled(false);
                return;
            }
            DelegatingExpandableAdapter.GroupSelection selection = adapter.getSelection();
            // Choosing the frame that is already selected does nothing.
            if (selection != null && index == selection.groupIndex && childIndex == selection.childIndex) {
                return;
            }

            FrameCtrl frameCtrl = FrameCtrl.getInstance();

            FrameManager.FrameEntry entry = adapter.getDownloadInfo(index, childIndex);
            if (entry == null) {
                return;
            }
            // A frame whose ratio FrameCtrl rejects prompts the user to update the app instead of
            // being downloaded or applied.
            if (!frameCtrl.isValidScale(entry.frameData.ratio)) {
                Globals.getInstance().getDialogUtils().showConfirmListener(getActivity(), getString(R.string.frame_need_to_update_app));
                return;
            }

            // The view is a DownloadGridItem whose tag is the panel's DownloadInfo. State changes
            // are written to the tag and mirrored on the button.
            FramePanelBase.DownloadInfo downloadInfo = (FramePanelBase.DownloadInfo) view.getTag();

            Long id = downloadInfo.id;
            DownloadGridItem downloadGridItem = (DownloadGridItem) view;
            final DownloadState s = downloadInfo.state;

            if (s == DownloadState.Downloading) {
                // Without an id nothing is cancelled, and the state stays Downloading.
                if (id != null) {
                    networkManager.cancelDownloadTemplate(id);
                    downloadInfo.state = DownloadState.CanDownload;
                    downloadGridItem.setDownloadBtnState(downloadInfo.state);
                }
            } else if (s == DownloadState.Downloaded) {
                applyFrame(entry);
            } else {
                // The state is set to Downloading before the download starts, so ProgressRunnable
                // accepts the progress events that follow.
                downloadInfo.state = DownloadState.Downloading;
                downloadGridItem.setDownloadBtnState(downloadInfo.state);
                startDownload(downloadGridItem, downloadInfo.position, downloadInfo.index);
            }
        }
    };

    /**
     * Binds a DownloadCallback to this item and to its group and child position, so events that
     * arrive after the item is rebound are dropped.
     */
    private void startDownload(DownloadGridItem downloadGridItem, int groupId, int itemId) {
        if (downloadGridItem == null) return;
        if (adapter == null) return;
        final FrameManager.FrameEntry entry = adapter.getDownloadInfo(groupId, itemId);
        frameHelper.downloadFrame(entry, new DownloadCallback(this, downloadGridItem, groupId, itemId));
    }

    /**
     * Closing the panel applies the current selection. If either index is -1 there is no
     * selection, and a null entry is applied.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (adapter == null) return;
            DelegatingExpandableAdapter.GroupSelection selection = adapter.getSelection();
            FrameManager.FrameEntry frameEntry = null;
            if (selection != null && selection.groupIndex != -1 && selection.childIndex != -1) {
                frameEntry = adapter.getDownloadInfo(selection.groupIndex, selection.childIndex);
            }
            applyFrame(frameEntry);
        }
    };

    /**
     * Apply the selected frame, if any.
     *
     * @param entry The frame to select.
     */
    final void applyFrame(FrameManager.FrameEntry entry) {
        // Does nothing once the fragment is detached. Otherwise it clears FrameManager's state,
        // redraws the list and asks the activity to select and scroll to the id; a null entry
        // passes a null id.
        Activity activity = getActivity();
        if (activity == null) return;
        Long id = entry != null ? entry.id : null;

        frameHelper.clearAll();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        ((EditViewActivity) activity).selectFrameAndScroll(id);
    }

    private void setListEnabled(boolean isEnable) {
        expandableListView.setEnabled(isEnable);
    }

    /**
     * Toggles a group with animation and returns true to consume the click, so the list's default
     * toggle doesn't also run.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                long id) {

            if (expandableListView.isGroupExpanded(groupPosition)) {
                expandableListView.collapseGroupWithAnimation(groupPosition);
            } else {
                // The flat position counts one header row for each group up to and including this
                // one, plus the children of each earlier expanded group. Example: opening group 2
                // while group 0 is expanded with 4 children and group 1 is collapsed gives 3 + 4 =
                // 7, which is group 2's first child row.
                int flatPosition = groupPosition + 1;

                for (int i = 0; i < groupPosition; ++i) {
                    if (expandableListView.isGroupExpanded(i)) {
                        flatPosition += adapter.getChildrenCount(i);
                    }
                }

                expandableListView.expandGroupWithAnimation(groupPosition);
                expandableListView.smoothScrollToPosition(flatPosition);
            }

            return true;
        }
    };

    /**
     * Posted when the show animation ends. It enables event handling and reattaches the group and
     * close listeners that hideRunnable removed.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            panelReady = true;
            expandableListView.setOnGroupClickListener(groupClickListener);
            closeButton.setOnClickListener(closeClickListener);
        }
    };

    /**
     * Posted when the hide animation ends. It stops event handling and detaches the group and
     * close listeners.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            panelReady = false;
            expandableListView.setOnGroupClickListener(null);
            closeButton.setOnClickListener(null);
        }
    };

    /**
     * Animate the panel in or out.
     * @param type 0 = show, otherwise hide
     */
    public void animatePanel(int type, final Runnable onEnd) {
        // Stops an earlier transition and drops any show or hide runnable still queued from it, so
        // that runnable can't fire after this call begins.
        if (rootView.getAnimation() != null) {
            rootView.getAnimation().cancel();
        }
        rootView.removeCallbacks(showRunnable);
        rootView.removeCallbacks(hideRunnable);

        final View view = rootView.findViewById(R.id.framePanelAnimationView);

        // Events are ignored for the whole animation in either direction.
        panelReady = false;
        if (type == 0) {
            loadFrames();
            rootView.setVisibility(View.VISIBLE);
            view.setAlpha(0.3f);
            view.setVisibility(View.VISIBLE);
            // The view starts one view-height below its rest position at 30% opacity, then slides
            // up while fading in over 300 ms.
            view.setTranslationY(view.getHeight());

            view.animate().setDuration(300).translationY(0).alpha(1)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new ViewAnimationUtils.EmptyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            rootView.post(showRunnable);
                            expandableListView.setVisibility(View.VISIBLE);
                            if (onEnd != null) onEnd.run();
                        }
                    }).start();
        } else {
            // Slides the view down by the root's height while fading it out; the root is hidden
            // when the animation ends.
            view.animate().setDuration(300).translationY(rootView.getHeight()).alpha(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new ViewAnimationUtils.EmptyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            rootView.setVisibility(View.INVISIBLE);
                            rootView.post(hideRunnable);
                            if (onEnd != null) onEnd.run();
                        }
                    }).start();
        }
    }


    /**
     * Unregisters statusListener from StatusManager, so it must run before releaseAdapter sets
     * that field to null.
     */
    public void unbindListeners() {
        expandableListView.setOnItemClickListener(null);
        expandableListView.setOnItemLongClickListener(null);
        expandableListView.setOnTouchListener(null);
        closeButton.setOnClickListener(null);
        StatusManager.getInstance().removeFlagListener(statusListener);
    }

    /**
     * Calls onDownloadStart and then onDownloadEnd on the adapter before dropping it.
     */
    public void releaseAdapter() {
        statusListener = null;
        if (adapter != null) {
            adapter.onDownloadStart();
            adapter.onDownloadEnd();
            adapter = null;
        }
    }

    @Override
    public void setToolBarListener(ToolBarHost toolBarHost) {

    }

    @Override
    public void refresh() {

    }

    /**
     * Disables the list while StatusManager's flag is raised and enables it again when the flag
     * clears.
     */
    private class StatusListener implements StatusManager.FlagListener {
        @Override
        public void onFlag(boolean isEnable) {
            setListEnabled(!isEnable);
        }

    }

    /**
     * For a pending item, and only while selection mode is off, shows a touch mask over the list
     * and turns on the adapter's expand mode. Dismissing the mask turns expand mode off again.
     */
    private DelegatingExpandableAdapter.OnGroupClickListener itemLongClickListener = new DelegatingExpandableAdapter.OnGroupClickListener() {
        public void onGroupClick(View view, int index, int childIndex) {

            if (adapter == null || adapter.isSelectionEnabled()) {
                return;
            }

            if (!adapter.isDownloadPending(index, childIndex)) {
                return;
            }

            DialogUtils2.showDeleteModeTouchMask(getActivity().getFragmentManager(), expandableListView, dismissCallback);
            adapter.setExpandEnabled(true);
        }

        private StyledDialogFragment.DismissCallback dismissCallback = new StyledDialogFragment.DismissCallback() {
            @Override
            public void onDismissed() {
                if (adapter != null) {
                    adapter.setExpandEnabled(false);
                }
            }
        };
    };


    /**
     * Deletes the frame at (index, childIndex) through FrameManager behind a waiting cursor, then
     * rebuilds the list and restores the earlier selection. The selected entry is captured first
     * because positions can shift after a deletion. Its new position is found by id and category,
     * and the selection falls back to (0, 0) when that position is not found.
     */
    private DelegatingExpandableAdapter.OnChildClickListener frameSelectListener = new DelegatingExpandableAdapter.OnChildClickListener() {
        public void onChildClick(View view, final int index, final int childIndex) {
            if (adapter == null) return;

            FrameManager.FrameEntry entry = adapter.getDownloadInfo(index, childIndex);
            if (entry == null) return;

            DelegatingExpandableAdapter.GroupSelection selection = adapter.getSelection();
            FrameManager.FrameEntry originEntry = null;
            if (selection != null && selection.groupIndex != -1 && selection.childIndex != -1) {
                originEntry = adapter.getDownloadInfo(selection.groupIndex, selection.childIndex);
            }

            final FrameManager.FrameEntry savedEntry = originEntry;
            final FrameManager.FrameEntry finalEntry = entry;
            Globals.getInstance().getDialogUtils().showWaitingCursor(FramePanelFull.this.getActivity(), null, 0L);

            // FrameManager's state is cleared and the list redrawn before deleteFrame is called;
            // everything else runs in its completion callback.
            frameHelper.clearAll();
            adapter.notifyDataSetChanged();
            frameHelper.deleteFrame(entry, new Runnable() {

                @Override
                public void run() {
                    // Hide the busy indicator.
                    Globals.getInstance().getDialogUtils().hideFromContext(getActivity());

                    // Pending changes are committed before the adapter reads them, and a released
                    // adapter ends the callback here.
                    frameHelper.commitPending();

                    // Refresh the list.
                    if (adapter == null) return;
                    adapter.onDownloadStart();
                    adapter.notifyDataSetChanged();

                    Activity activity = getActivity();
                    if (activity != null) {
                        ((EditViewActivity)activity).selectFrameItem(finalEntry.id);
                    }

                    if (savedEntry != null) {
                        Pair<Integer, Integer> select = frameHelper.findFramePosition(savedEntry.id, savedEntry.categoryPair.categoryId);
                        if (select == null) {
                            adapter.setSelection(new DelegatingExpandableAdapter.GroupSelection(0, 0));
                        } else {
                            adapter.setSelection(new DelegatingExpandableAdapter.GroupSelection(select.first, select.second));
                        }
                    }

                    // After a deletion every group is opened again.
                    for (int i = 0; i < adapter.getGroupCount(); ++i) {
                        expandableListView.expandGroup(i);
                    }

                    // When no local frames remain, the touch mask closes and expand mode is turned
                    // off.
                    if (!frameHelper.hasLocalFrames) {
                        DialogUtils2.dismissTouchMask();
                        adapter.setExpandEnabled(false);
                    }
                }
            });
        }
    };
}
