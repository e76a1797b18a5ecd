/*
 * Shows collage templates in an expandable list, where each group holds the templates for one
 * group number. Picking a template in the selected group loads it into the collage viewer. Picking
 * one in another group restarts the library picker for that group. A click on an item the adapter
 * flags through isNewItem enters a delete mode shown under a touch mask, and children clicked in
 * that mode are deleted. Views are looked up in onActivityCreated, then initValues and
 * bindListeners run, and updatePanelContent builds the adapter. StatusManager's enabled flag
 * serves as a busy lock around template loads and also turns the list on and off.
 */
package com.renvivel.ycf.widgetpool.panel.collagePanel;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ExpandableListView;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.StyledDialogFragment;
import com.renvivel.ycf.activity.CollageViewActivity;
import com.renvivel.ycf.activity.LibraryPickerActivity;
import com.renvivel.ycf.kernelctrl.collageComposer.CollageLayout;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.utility.ViewAnimationUtils;
import com.renvivel.ycf.utility.ViewName;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageBasicViewFragment;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageTemplateSource;
import com.renvivel.ycf.widgetpool.common.DelegatingExpandableAdapter;
import com.renvivel.ycf.widgetpool.panel.EffectPanelListener;
import com.renvivel.ycf.widgetpool.toolbar.ToolBarHost;
import com.pf.common.utility.Log;

import java.util.List;

public class CollagePanelFull extends Fragment implements EffectPanelListener {

    /**
     * Registered with StatusManager in bindListeners and removed in unbindListeners, so the list
     * follows the manager's lock flag.
     */
    private EnabledStateListener statusListener;
    private CollagePanelExpandableAdapter adapter;
    private StatusManager statusManager;
    /**
     * Snapshot of the adapter selection taken when delete mode starts and restored when the mask
     * is dismissed; deletions shift its childIndex so it keeps pointing at the same template.
     */
    private DelegatingExpandableAdapter.GroupSelection selection;
    private AnimatedExpandableListView expandableListView;
    private CollageTemplateSource templateSource;
    private GestureDetector gestureDetector;
    private View closeButton, panelView;

    private class EnabledStateListener implements StatusManager.FlagListener {
        @Override
        public void onFlag(boolean isLock) {
            // The flag means locked, so the list is enabled only while it is false.
            setListEnabled(!isLock);
        }
    }

    private void setListEnabled(boolean enabled) {
        expandableListView.setEnabled(enabled);
    }

    /**
     * Passed to the adapter as its first callback. While delete mode is on, any press here only
     * leaves that mode; otherwise it picks the pressed template.
     */
    private DelegatingExpandableAdapter.OnGroupLongClickListener itemClickListener =
            new DelegatingExpandableAdapter.OnGroupLongClickListener() {
                @Override
                public void onGroupLongClick(final View view, final int groupIndex, final int childIndex) {
                    Log.i("BC_LOG", "onItemClick");
                    if (adapter.isSelectionEnabled()) {
                        DialogUtils2.dismissTouchMask();
                        adapter.setExpandEnabled(false);
                    } else {
                        final DelegatingExpandableAdapter.GroupSelection cur = adapter.getSelection();
                        final CollageTemplateSource.CollageItem item = adapter.getChild(groupIndex, childIndex);
                        // Pressing the template that is already selected changes nothing.
                        if (groupIndex == cur.groupIndex && childIndex == cur.childIndex) {
                            return; // do nothing
                        }
                        // A template from another group cannot be loaded into the current collage,
                        // so the library picker restarts with that group's number and the template
                        // id as the sample.
                        if (groupIndex != cur.groupIndex) {
                            final Activity activity = getActivity();
                            Intent startIntent = new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startIntent.putExtra("BaseActivity_CALLER", ViewName.collageView);

                            startIntent.putExtra("EXTRA_KEY_SAMPLE_TEMPLATE",
                                    new CollageViewActivity.CollageExtra(item.templateId));

                            final int category = adapter.getGroupNumber(groupIndex);
                            LibraryPickerActivity.State state = new LibraryPickerActivity.State(
                                    category, category,
                                    ViewName.collageView);
                            startIntent.setClass(activity, LibraryPickerActivity.class);
                            startIntent.putExtra("LibraryPickerActivity_STATE", state);

                            activity.startActivity(startIntent);
                            Globals.getInstance().finishActivities();
                        } else {
                            final CollageViewActivity collageViewActivity = (CollageViewActivity) getActivity();
                            final CollageBasicViewFragment viewer =
                                    (CollageBasicViewFragment) collageViewActivity.getViewerFragment();
                            final CollageLayout layout = viewer.getCollageLayout();
                            final StatusManager manager = StatusManager.getInstance();
                            // Skips the press if another load still holds the lock or the viewer's
                            // layout is not ready yet.
                            if (!manager.isEnabled() || !layout.isReady()) {
                                return;
                            }
                            // Takes the lock before checking the asset; both paths below (missing
                            // asset and the posted load) release it again.
                            manager.setEnabled(false);

                            boolean exist = templateSource.isTemplateAvailable(item.assetPath);
                            if (!exist) {
                                viewer.showNeedUpdateDialog();
                                manager.setEnabled(true);
                                return;
                            }
                            // The selection is updated at once, while the load is posted so that
                            // it runs after the current touch handling has finished.
                            adapter.setSelection(new DelegatingExpandableAdapter.GroupSelection(groupIndex, childIndex));
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Clears the new badge in three places: the item view, the
                                    // in-memory item and the flag stored in the template source.
                                    if (item.isNew) {
                                        ((CollagePanelItem) view).setNewIconVisible(false);
                                        item.isNew = false;
                                        templateSource.setNewFlag(item.templateId, false);
                                    }
                                    // The activity stores a 1-based index, so child 0 is stored as
                                    // 1; updatePanelContent subtracts the 1 again.
                                    collageViewActivity.setPanelIndex(childIndex + 1);
                                    collageViewActivity.exitCollageMode();
                                    viewer.loadTemplate(item.layoutName, item.layoutInfo);
                                    manager.setEnabled(true);
                                }
                            });
                        }
                    }
                }
            };

    /**
     * Passed to the adapter as its second callback, it starts delete mode. It does nothing if
     * delete mode is already on or if isNewItem is false for the item.
     */
    private DelegatingExpandableAdapter.OnGroupClickListener itemLongClickListener = new DelegatingExpandableAdapter.OnGroupClickListener() {
        private StyledDialogFragment.DismissCallback dismissCallback = new StyledDialogFragment.DismissCallback() {
            @Override
            public void onDismissed() {
                // The mask can be dismissed after release has cleared the adapter.
                if (adapter == null) return;
                adapter.setSelection(selection);
                adapter.setExpandEnabled(false);
            }
        };

        @Override
        public void onGroupClick(View view, int groupIndex, int childIndex) {
            if (adapter.isSelectionEnabled())
                return;
            if (!adapter.isNewItem(groupIndex, childIndex))
                return;
            selection = adapter.getSelection();
            DialogUtils2.showDeleteModeTouchMask(getActivity().getFragmentManager(), expandableListView, dismissCallback);
            adapter.setExpandEnabled(true);
        }
    };

    /**
     * Sends every list touch to the gesture detector; a confirmed single tap returns false, so the
     * list still handles the event.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            return gestureDetector.onTouchEvent(ev);
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            final int position = expandableListView.pointToPosition((int) ev.getX(), (int) ev.getY());

            // A tap that hits no row, where pointToPosition gives -1, leaves delete mode.
            if (position == -1) {
                if (adapter.isSelectionEnabled()) {
                    DialogUtils2.dismissTouchMask();
                    adapter.setExpandEnabled(false);
                }
            }
            return false;
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CollageViewActivity c = (CollageViewActivity) getActivity();
            c.exitCollageMode();
        }
    };

    /**
     * Needs initValues to have run first, because statusListener and gestureDetector are created
     * there.
     */
    public void bindListeners() {
        expandableListView.setOnTouchListener(touchListener);
        expandableListView.setOnGroupClickListener(groupClickListener);
        closeButton.setOnClickListener(closeClickListener);
        StatusManager.getInstance().addFlagListener(statusListener);
    }

    public void initValues() {
        Log.i("BC_LOG", "initValue");
        statusManager = StatusManager.getInstance();
        templateSource = CollageTemplateSource.getInstance();
        statusListener = new EnabledStateListener();
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
        selection = new DelegatingExpandableAdapter.GroupSelection(-1, -1);
    }

    /**
     * Animate collagePanel in or out from bottom
     *
     * @param type 0 for in, any other value for out
     */
    public void animatePanel(int type) {
        // Stops any view animation that is attached, before a new one starts.
        if (panelView.getAnimation() != null)
            panelView.getAnimation().cancel();

        final View animationView = panelView.findViewById(R.id.collagePanelAnimationView);

        if (type == 0) { // In
            panelView.setVisibility(View.VISIBLE);
            animationView.setAlpha(.3f);
            animationView.setVisibility(View.VISIBLE);

            // Places the view one full height below its resting spot, then slides it up and fades
            // alpha from 0.3 to 1 over 500 ms.
            animationView.setTranslationY(animationView.getHeight());
            // setListener(null) removes the listener left by an earlier out animation, which would
            // otherwise hide the panel when this one ends.
            animationView.animate().setDuration(500).translationY(0).alpha(1).setInterpolator(new DecelerateInterpolator()).setListener(null).start();

            // Posted so the list fades in after the next layout pass.
            expandableListView.post(new Runnable() {
                @Override
                public void run() {
                    expandableListView.setAlpha(0f);
                    expandableListView.setVisibility(View.VISIBLE);
                    expandableListView.animate().alpha(1).setDuration(300).start();
                }
            });
        } else { // Out
            // Slides the view down by the panel height while fading it out, then hides the whole
            // panel when the animation ends.
            animationView.animate().setDuration(500).translationY(panelView.getHeight()).alpha(0).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new ViewAnimationUtils.EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    panelView.setVisibility(View.INVISIBLE);
                }
            }).start();
        }
    }

    /**
     * Undoes bindListeners, and removing the flag listener means StatusManager no longer calls
     * into this fragment.
     */
    public void unbindListeners() {
        expandableListView.setOnItemClickListener(null);
        expandableListView.setOnItemLongClickListener(null);
        expandableListView.setOnTouchListener(null);
        closeButton.setOnClickListener(null);
        StatusManager.getInstance().removeFlagListener(statusListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stays hidden until animatePanel(0) shows it.
        panelView.setVisibility(View.INVISIBLE);

        expandableListView = (AnimatedExpandableListView) panelView.findViewById(R.id.collagePanelExpandableGridView);
        closeButton = panelView.findViewById(R.id.collagePanelCloseBtn);

        // The views must be looked up before these calls, because bindListeners attaches listeners
        // to them.
        initValues();
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panelView = inflater.inflate(R.layout.collage_panel_full, container, false);
        return panelView;
    }

    @Override
    public void setToolBarListener(ToolBarHost toolBarHost) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must run before release, because removing the flag listener needs statusListener, which
        // release sets to null.
        this.unbindListeners();
        this.release();
    }

    /**
     * Sets adapter to null, which is why the mask's dismiss callback checks for null.
     */
    public void release() {
        statusListener = null;
        gestureDetector = null;
        if (adapter != null) {
            adapter.refresh();
            adapter = null;
        }
    }

    /**
     * Builds a new adapter each time it is called. It returns early, with the old adapter left in
     * place, when StatusManager has no image ids.
     */
    public void updatePanelContent() {
        Log.i("BC_LOG", "updatePanelContent = " + statusManager.getCurrentPanel());

        final List<Long> primaryIDList = statusManager.getImageIds();
        if (primaryIDList == null) {
            Log.i("BC_LOG", "[onSavedInstanceState] null image ID array");
            return;
        }
        final int imageCount = primaryIDList.size();
        // Converts the activity's 1-based panel index to a child index, for example 3 becomes 2.
        final int panelIndex = ((CollageViewActivity) getActivity()).getPanelIndex() - 1;

        adapter = new CollagePanelExpandableAdapter(expandableListView.getContext(), itemClickListener, itemLongClickListener, childClickListener);

        // Selects the group that matches the current image count, at the current panel's child.
        adapter.setSelection(new DelegatingExpandableAdapter.GroupSelection(adapter.toAdapterIndex(imageCount), panelIndex));
        expandableListView.setAdapter(adapter);
        // Expands every group so that all templates are visible at first.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
        expandableListView.setSelectedGroup(adapter.toAdapterIndex(imageCount));
    }

    /**
     * Passed to the adapter as its child-click callback, it deletes the pressed template and then
     * shifts the selection so the same template stays selected.
     */
    private DelegatingExpandableAdapter.OnChildClickListener childClickListener = new DelegatingExpandableAdapter.OnChildClickListener() {
        @Override
        public void onChildClick(View v, final int groupIndex, final int childIndex) {
            Log.i("BC_LOG", "groupPosition: " + groupIndex +
                    ", childPosition: " + childIndex);


            final CollageViewActivity collageView = (CollageViewActivity) getActivity();
            final CollageBasicViewFragment mainBasicView = (CollageBasicViewFragment) collageView.getViewerFragment();

            final CollageTemplateSource.CollageItem delItem = adapter.getChild(groupIndex, childIndex);

            final int group = adapter.getGroupNumber(groupIndex);
            final CollageTemplateSource.ItemType typeList[] = CollageTemplateSource.ItemType.values();

            // Convert the adapter position into an index within the item's own type list
            int toBeDeleted = childIndex;
            // The adapter lists the types in ItemType order, each as downloaded then fixed templates.
            // Subtract the counts of the earlier types. For example, if the first type has 2 extra
            // and 1 default template in this group, childIndex 5 of the second type becomes 2.
            for (CollageTemplateSource.ItemType itemType : typeList) {
                if (itemType != delItem.type) {
                    toBeDeleted -= templateSource.downloadedTemplates.get(itemType).get(group).size() + templateSource.fixedTemplates
                            .get(itemType)
                            .get(group)
                            .size();
                } else {
                    break; // Stop count
                }
            }

            // The check below expects the adapter's child count to already exclude the deleted
            // item. For example, with 3 children and child 2 deleted, the count is now 2 and
            // equals childIndex, so the selection moves back to child 1.
            templateSource.deleteTemplate(delItem.type, adapter.getGroupNumber(groupIndex), toBeDeleted);

            // The selection only needs changing when the deletion is in the selected group.
            if (groupIndex == selection.groupIndex) {
                if (childIndex == selection.childIndex) {
                    final CollageTemplateSource.CollageItem afterDelItem;
                    if (childIndex == adapter.getChildCount(groupIndex)) {
                        // need to switch one before
                        afterDelItem = adapter.getChild(groupIndex, childIndex - 1);
                        --selection.childIndex;
                    } else {
                        // need to switch the next
                        afterDelItem = adapter.getChild(groupIndex, childIndex);
                    }
                    // If the replacement's asset is missing, the panels are reset and the method
                    // returns before the adapter is notified and before the panel index is stored.
                    if (!templateSource.isTemplateAvailable(afterDelItem.assetPath)) {
                        //can't load next thumb
                        collageView.resetPanels();
                        return;
                    } else {
                        mainBasicView.loadTemplate(afterDelItem.layoutName, afterDelItem.layoutInfo);
                    }
                } else if (selection.childIndex > childIndex) {
                    --selection.childIndex;
                }
            }
            // Force the adapter update
            adapter.notifyDataSetChanged();

            // Stored 1-based, the same as in the template pick path.
            collageView.setPanelIndex(selection.childIndex + 1);
            // Delete mode ends once no deletable templates are left.
            if (!templateSource.hasDeletableTemplates()) {
                DialogUtils2.dismissTouchMask();
                adapter.setExpandEnabled(false);
            }
        }
    };

    /**
     * Toggles the group with animation and returns true, so ExpandableListView does not run its
     * own expand or collapse.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            if (expandableListView.isGroupExpanded(groupPosition)) {
                expandableListView.collapseGroupWithAnimation(groupPosition);
            } else {
                // Works out the flat list position of the group's first child. For example, with
                // groupPosition 2, group 0 expanded with 4 children and group 1 collapsed, the
                // result is 2 + 1 + 4 = 7.
                int absGroupPos = groupPosition + 1;
                for (int i = 0; i < groupPosition; i++) {
                    if (expandableListView.isGroupExpanded(i)) {
                        absGroupPos += adapter.getChildrenCount(i);
                    }
                }
                expandableListView.expandGroupWithAnimation(groupPosition);

                expandableListView.smoothScrollToPosition(absGroupPos);
            }

            return true;
        }
    };
}
