/*
 * Hosts a full-size template grid in a fragment, where recent items are the adapter's head items
 * (the only deletable ones) and default items follow them. updatePanelContent rebuilds the adapter
 * from SceneTemplateManager and the activity's panel value. The listeners turn taps into template
 * selection on the activity's current SceneBasicFragment, long presses into an edit mode for
 * deleting recent items, and close taps into removals that move the selection. StatusManager's
 * busy flag holds back a new selection while one is pending, and its flag listener enables or
 * disables the grid. onCreateView must run before onActivityCreated, which looks up the views,
 * then calls initValue and registerListeners.
 */
package com.renvivel.ycf.widgetpool.panel.scenePanel;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renvivel.ycf.StyledDialogFragment;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.SceneActivity;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.widgetpool.sceneBasicView.SceneBasicFragment;
import com.renvivel.ycf.widgetpool.sceneBasicView.SceneTemplateManager;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

public class ScenePanelFull extends Fragment {
    /**
     * Replaced on every updatePanelContent; the listeners reach the current one through this
     * field.
     */
    private ScenePanelAdapter<SceneTemplateManager.TemplateItem> adapter;
    private GestureDetector gestureDetector;
    private View closeButton;
    private StatusManager statusManager;
    private GridEnabledListener statusListener;
    private SceneTemplateManager templateManager;
    private List<SceneTemplateManager.TemplateItem> defaultItems;
    private List<SceneTemplateManager.TemplateItem> moreItems;
    /**
     * Handed to the adapter as its head list, so removing from it shifts adapter positions
     * directly.
     */
    private List<SceneTemplateManager.TemplateItem> recentItems;
    private GridView gridView;
    private View rootView;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            Log.i("BC_LOG", "onItemClick");
            // A tap while deleting only leaves edit mode and does not select the tapped item.
            if (adapter.isEditMode()) {
                DialogUtils2.dismissTouchMask();
                adapter.setEditMode(false);
                return;
            }

            // Tapping the item already in use does nothing.
            if (position == adapter.getCheckedPosition()) {
                return;
            }

            final SceneActivity activity = (SceneActivity) getActivity();
            final SceneBasicFragment sceneBasicFragment = ((SceneBasicFragment) activity.getCurrentFragment());
            final StatusManager manager = StatusManager.getInstance();
            // The busy flag holds back a second selection while one is pending; each path below
            // that sets it true also clears it, either right away when the template is unavailable
            // or at the end of the posted runnable.
            if (manager.getBusy()) {
                return;
            }
            manager.setBusy(true);
            final SceneTemplateManager.TemplateItem item = adapter.getItem(position);
            if (!templateManager.isAvailable(item.path)) {
                sceneBasicFragment.onTemplateUnavailable();
                manager.setBusy(false);
                return;
            }
            // Visible cells are unchecked first, then the new one is checked both in the grid and
            // in the adapter.
            cleanAllGridItemSelected();
            gridView.setItemChecked(position, true);
            adapter.setCheckedItem(clickedView, position);

            adapter.onItemSelected(position);
            // The rest runs later from the view's message queue, after this click returns, and
            // looks the item up again by position.
            clickedView.post(new Runnable() {

                @Override
                public void run() {
                    SceneTemplateManager.TemplateItem item = adapter.getItem(position);
                    // The new mark is cleared on the cell, on the item and in the manager, so it
                    // stays hidden when the grid is rebound or rebuilt.
                    if (item.isNew) {
                        ((ScenePanelItem) clickedView).setNewIconVisible(false);
                        item.isNew = false;
                        templateManager.setNew(item.itemId, false);
                    }
                    // Stored one past the grid position, so grid position 2 gives offset 3; the
                    // one-row adapter uses the same shift for its more cell.
                    activity.setPanelOffset(position + 1);
                    activity.resetToOneRow();
                    sceneBasicFragment.setSceneTemplate(item.template);
                    manager.setBusy(false);
                }
            });
        }
    };
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only a recent item can start edit mode, and only when it is not already on.
            if (adapter.isEditMode()) {
                return false;
            }

            if (!adapter.isDeletable(position)) {
                return false;
            }

            // The touch mask reports its dismissal to selectionClearedListener, which leaves edit
            // mode again.
            DialogUtils2.showDeleteModeTouchMask(getActivity().getFragmentManager(), gridView, selectionClearedListener);
            adapter.setEditMode(true);
            adapter.notifyDataSetChanged();
            return true;
        }
    };
    private StyledDialogFragment.DismissCallback selectionClearedListener = new StyledDialogFragment.DismissCallback() {

        @Override
        public void onDismissed() {
            // Puts the grid's check back on the adapter's checked position, then redraws so close
            // buttons disappear.
            gridView.setItemChecked(adapter.getCheckedPosition(), true);
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            // Touches pass through the gesture detector; when it returns false the grid still
            // handles the touch itself.
            return gestureDetector.onTouchEvent(event);
        }
    };
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A confirmed single tap on empty grid space ends edit mode.
            int position = gridView.pointToPosition((int) event.getX(), (int) event.getY());
            if (position == AdapterView.INVALID_POSITION) {
                if (adapter.isEditMode()) {
                    DialogUtils2.dismissTouchMask();
                    adapter.setEditMode(false);
                }
            }
            return false;
        }
    };

    private void cleanAllGridItemSelected() {
        Log.i("BC_LOG", "cleanAllGridItemSelected");
        // Only attached child views are reached; recycled cells get their check state from the
        // adapter when bound again.
        for (int i = 0; i < gridView.getChildCount(); i++) {
            ((ScenePanelItem) gridView.getChildAt(i)).setImageChecked(false);
        }
        adapter.setCheckedPosition(-1);
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            SceneActivity activity = (SceneActivity) getActivity();
            activity.resetToOneRow();
        }
    };
    private View.OnClickListener itemCloseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the position set in the adapter's getView; ScenePanelItem passes the cell
            // itself in place of the button.
            Integer position = (Integer) v.getTag();
            Log.i("BC_LOG", "position: " + position);
            if (null != position) {
                SceneActivity activity = (SceneActivity) getActivity();
                SceneBasicFragment fragment = (SceneBasicFragment) activity.getCurrentFragment();

                // Since the adapter holds recentItems as its head list, adapter.getCount() drops
                // by one as soon as the local list shrinks.
                templateManager.removeRecentItem(position);
                // intValue selects remove(int) by index; passing the Integer would call
                // remove(Object) instead.
                recentItems.remove(position.intValue());
                // Still the checked position from before the removal.
                int checkedIndex = adapter.getCheckedPosition();

                // clear select mode
                if (recentItems.size() == 0) {
                    DialogUtils2.dismissTouchMask();
                    adapter.setEditMode(false);
                }

                // No items left and the removed item was the checked one.
                if (adapter.getCount() == 0 && checkedIndex == position) {
                    activity.exitScene();
                } else {
                    // The removed item was the checked one, so another must be applied to the
                    // scene.
                    if (checkedIndex == position) {
                        cleanAllGridItemSelected();
                        // Removed from the end of the grid, so the item before it is chosen; e.g.
                        // two recents, no defaults, checked 1, remove 1 leaves count 1, item 0 is
                        // applied and checkedIndex becomes 0.
                        if (position == adapter.getCount()) {
                            SceneTemplateManager.TemplateItem item = ScenePanelFull.this.adapter.getItem(position - 1);
                            // If the fallback item cannot be used, the scene is left entirely.
                            if (!templateManager.isAvailable(item.path)) {
                                activity.exitScene();
                                return;
                            }
                            fragment.setSceneTemplate(item.template);
                            adapter.setCheckedPosition(--checkedIndex);

                        } else {
                            // Otherwise the item that slid into the removed position takes over at
                            // the same index; e.g. recents A, B, C with checked B at 1, removing B
                            // applies C, now at 1.
                            SceneTemplateManager.TemplateItem item = ScenePanelFull.this.adapter.getItem(position);
                            if (!templateManager.isAvailable(item.path)) {
                                activity.exitScene();
                                return;
                            }
                            fragment.setSceneTemplate(item.template);
                            adapter.setCheckedPosition(checkedIndex);
                        }
                    } else if (checkedIndex > position) {
                        adapter.setCheckedPosition(--checkedIndex);
                    }
                    adapter.notifyDataSetChanged();
                    activity = (SceneActivity) getActivity();
                    // The offset follows the adjusted checked index plus one, as in the click
                    // path; with nothing checked it becomes 0.
                    activity.setPanelOffset(checkedIndex + 1);
                }
            }
        }
    };

    private void setGridEnabled(boolean enabled) {
        gridView.setEnabled(enabled);
    }

    /**
     * statusListener must already exist, so initValue has to run first, as onActivityCreated does.
     */
    public void registerListeners() {
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(itemLongClickListener);
        gridView.setOnTouchListener(touchListener);
        closeButton.setOnClickListener(closeClickListener);
        StatusManager.getInstance().addFlagListener(statusListener);
    }

    public void initValue() {
        Log.i("BC_LOG", "initValue");
        statusManager = StatusManager.getInstance();
        templateManager = SceneTemplateManager.getInstance();
        statusListener = new GridEnabledListener();
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
    }

    public void setPanelVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public void unregisterListeners() {
        gridView.setOnItemClickListener(null);
        gridView.setOnItemLongClickListener(null);
        gridView.setOnTouchListener(null);
        closeButton.setOnClickListener(null);
        StatusManager.getInstance().removeFlagListener(statusListener);
    }

    public void releaseListeners() {
        statusListener = null;
        gestureDetector = null;
    }

    public void updatePanelContent() {
        Log.i("BC_LOG", "updatePanelContent = " + statusManager.getCurrentState());

        // Fresh lists are filled from the manager, so the adapter never holds the manager's own
        // lists.
        moreItems = new ArrayList<SceneTemplateManager.TemplateItem>();
        recentItems = new ArrayList<SceneTemplateManager.TemplateItem>();
        defaultItems = templateManager.getDefaultItems();
        // The panel value is one past a grid position; any value of 0 or below means nothing is
        // checked and is pinned to -1 just below.
        int position = ((SceneActivity) getActivity()).getPanelValue() - 1;

        for (int i = 0; i < templateManager.recentItems.size(); i++) {
            SceneTemplateManager.TemplateItem item = templateManager.recentItems.get(i);
            recentItems.add(item);
        }

        for (int i = 0; i < defaultItems.size(); i++) {
            SceneTemplateManager.TemplateItem item = defaultItems.get(i);
            moreItems.add(item);
        }
        gridView.setNumColumns(3);
        if (position < 0) {
            position = -1;
        }
        // Edit mode is carried over from the adapter being replaced, except when no recent items
        // remain to delete.
        boolean isSelectMode = (null != this.adapter) ? this.adapter.isEditMode() : false;
        this.adapter = new ScenePanelAdapter<SceneTemplateManager.TemplateItem>(gridView.getContext(), itemCloseClickListener);
        adapter.setPanelMode(SceneActivity.PanelMode.FULL);
        adapter.setCheckedPosition(position);
        adapter.setItems(moreItems, recentItems);
        gridView.setAdapter(adapter);
        // Scrolls the grid to the checked item.
        gridView.setSelection(position);

        if (isSelectMode && recentItems.size() == 0) {
            DialogUtils2.dismissTouchMask();
            adapter.setEditMode(false);
        } else {
            adapter.setEditMode(isSelectMode);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up from the root inflated in onCreateView, before any listener is attached to
        // them.
        gridView = (GridView) rootView.findViewById(R.id.scenePanelVerticalGridArea);
        closeButton = rootView.findViewById(R.id.scenePanelCloseBtn);
        initValue();
        registerListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.scene_panel_full, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering first lets removeFlagListener receive the same listener object before
        // releaseListeners nulls it.
        unregisterListeners();
        releaseListeners();
    }

    private class GridEnabledListener implements StatusManager.FlagListener {

        @Override
        public void onFlag(boolean locked) {
            // A locked flag disables the grid, and an unlocked one enables it.
            setGridEnabled(!locked);
        }
    }

}
