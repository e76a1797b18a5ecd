/*
 * Runs the one-row scene-template strip: a horizontal grid whose choice is applied as the template
 * of the activity's SceneBasicFragment. Position 0 opens the download screen. updateContent maps
 * positions 1 and up to downloaded items first and sample items after them. It rebuilds the
 * adapter on each refresh and picks the starting selection from a just-downloaded template, a
 * saved index, a random pick or the previous state. A long press enters edit mode, where tag
 * clicks delete downloaded items and a touch mask or the function mask leaves the mode.
 * onCreateView must run before onActivityCreated, which finds the views and only then creates the
 * listeners it registers. The StatusManager enabled flag blocks further clicks while a template is
 * being applied.
 */
package com.renvivel.ycf.widgetpool.panel.scenePanel;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.ycf.EditDownloadDialog;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.EditViewActivity;
import com.renvivel.ycf.activity.ExtraDownloadActivity;
import com.renvivel.ycf.activity.SceneActivity;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.DialogUtils2;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import com.renvivel.ycf.widgetpool.sceneBasicView.SceneBasicFragment;
import com.renvivel.ycf.widgetpool.sceneBasicView.SceneTemplateRepository;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;

import java.util.List;

public final class ScenePanel extends Fragment {
    private StatusManager statusManager;
    private HorizontalGridView gridView;
    private ScenePanelAdapter<SceneTemplateRepository.SceneItem> gridAdapter;
    private ContentVisibilityListener visibilityFlagListener;
    private SceneTemplateRepository sceneBasicManager;
    private View openBtn;
    private View openBtnArea;
    private View disable_function_mask;
    /**
     * The last settled selection and its item count, used to restore or shift the selection after
     * a refresh.
     */
    private PanelState lastPanelState = null;
    /**
     * The selection in effect when the first of a series of clicks began, recorded once until
     * updateContent clears it.
     */
    private PanelState pendingPanelState = null;

    private List<SceneTemplateRepository.SceneItem> sampleItemInfoList;
    private View rootView;
    private StatusManager.Panel panelType = null;


    public static class PanelState {
        public StatusManager.Panel panel;
        public int position;
        public int itemCount;
    }

    /**
     * Edit mode, the delete touch mask and the function-blocking mask are switched together, so
     * all three stay consistent. The touch mask reports its dismissal through downloadListener.
     */
    private void setPanelShown(boolean show) {
        if (show) {
            DialogUtils2.showDeleteModeTouchMask(getActivity().getFragmentManager(), gridView, downloadListener);
            gridAdapter.setEditMode(true);
            gridAdapter.notifyDataSetChanged();
        } else {
            DialogUtils2.dismissTouchMask();
            gridAdapter.setEditMode(false);
            gridAdapter.notifyDataSetChanged();
        }
        if(null != disable_function_mask) {
            disable_function_mask.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void setGridEnabled(boolean enable) {
        gridView.setEnabled(enable);
    }

    public int getSelectedPosition() {
        return gridAdapter.getCheckedPosition();
    }

    public void registerListeners() {
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setOnItemLongClickListener(onItemLongClickListener);
        openBtn.setOnClickListener(openClickListener);
        StatusManager.getInstance().addFlagListener(visibilityFlagListener);
    }

    public void initValues() {
        Log.i("ScenePanel", "initValue");
        statusManager = StatusManager.getInstance();
        sceneBasicManager = SceneTemplateRepository.getInstance();
        visibilityFlagListener = new ContentVisibilityListener();
    }

    public void refreshAdapter() {
        if (null != gridAdapter)
            gridAdapter.notifyDataSetChanged();
    }

    /**
     * With lastPanelState cleared, updateContent falls into its saved-index or random branch and
     * builds a fresh adapter.
     */
    public void resetState() {
        panelType = null;
        gridAdapter = null;
        lastPanelState = null;
        pendingPanelState = null;
        updateContent();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView = (HorizontalGridView) rootView.findViewById(R.id.scenePanelGridArea);
        openBtnArea = getActivity().findViewById(R.id.scenePanelOpenBtnArea);
        openBtn = openBtnArea.findViewById(R.id.scenePanelOpenBtn);

        // initValues creates visibilityFlagListener, which registerListeners hands to
        // StatusManager, so initValues must run first.
        initValues();// must be here
        registerListeners();

        disable_function_mask = getActivity().findViewById(R.id.disable_function_mask);
        if(null != disable_function_mask) {
            disable_function_mask.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            setPanelShown(false);
                        }
                    });
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.scene_panel, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterListeners();
        // The listener is nulled only after unregistering, because removeFlagListener needs the
        // same instance that was added.
        clearVisibilityListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != gridAdapter)
            gridAdapter.notifyDataSetChanged();
    }

    public void setPanelVisibility(int visibility) {
        rootView.setVisibility(visibility);
        if (openBtnArea != null)
            openBtnArea.setVisibility(visibility);

    }

    /**
     * Nothing happens for negative indices or the position already checked. getChildAt is offset
     * by the first visible position because only on-screen rows are children. It returns null for
     * an off-screen item, whose checked look then comes from the adapter's checked position.
     */
    public void selectItem(int index) {
        if (index >= 0) {
            if (index != getSelectedPosition()) {

                ScenePanelItem filterItem;
                clearSelection();
                gridAdapter.setCheckedPosition(index);
                gridView.setSelection(index);

                gridView.centerItem(index);
                filterItem = (ScenePanelItem) gridView.getChildAt(index - gridView.getFirstVisiblePosition());

                if (filterItem != null)
                    filterItem.setImageChecked(true);
            }
        }
    }

    /**
     * Only visible children are unchecked directly; the adapter's checked position of -1 covers
     * rows drawn later.
     */
    private void clearSelection() {
        Log.i("ScenePanel", "cleanAllGridItemSelected");
        ScenePanelItem filterItem;

        for (int _positionIndex = 0; _positionIndex < gridView.getChildCount(); _positionIndex++) {
            filterItem = (ScenePanelItem) gridView.getChildAt(_positionIndex);
            filterItem.setImageChecked(false);
        }

        gridAdapter.setCheckedPosition(-1);
    }

    public void unregisterListeners() {
        gridView.setOnItemClickListener(null);
        gridView.setOnItemLongClickListener(null);
        openBtn.setOnClickListener(null);
        StatusManager.getInstance().removeFlagListener(visibilityFlagListener);
    }

    public void clearVisibilityListener() {
        visibilityFlagListener = null;
    }

    public void updateContent() {
        Log.i("ScenePanel", "updatePanelContent = " + statusManager.getCurrentPanel());
        int defaultSelectedItemPos = -1;

        // The outgoing selection is saved before the item lists refresh, so itemCount records the
        // count from before the refresh.
        if (panelType != null && gridAdapter != null && gridAdapter.getCheckedPosition() != -1) {
            lastPanelState = new PanelState();
            lastPanelState.panel = panelType;
            lastPanelState.position = gridAdapter.getCheckedPosition();
            lastPanelState.itemCount = sampleItemInfoList.size() + sceneBasicManager.items.size();
            pendingPanelState = null;
        }

        sceneBasicManager.refreshItems();
        sampleItemInfoList = sceneBasicManager.getItems();
        panelType = statusManager.getCurrentPanel();

        Intent intent = getActivity().getIntent();
        final EditViewActivity.EditDownloadedExtra editDownloadedExtra = (EditViewActivity.EditDownloadedExtra) intent.getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        // The extra is removed after reading, so a downloaded template preselects only on the
        // first refresh that sees it. If no item matches its id, the position stays -1.
        intent.removeExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        if (editDownloadedExtra != null) {
            lastPanelState = null;
            for (int i = 0; i < sceneBasicManager.items.size(); i++) {
                if (sceneBasicManager.items.get(i).itemId == editDownloadedExtra.tid) {
                    defaultSelectedItemPos = i + 1;
                    break;
                }
            }
        } else if (lastPanelState == null) {
            Integer index = ((SceneActivity) getActivity()).getSavedIndex();
            // A saved index wins; otherwise Math.random() picks from 1 to the total count. For
            // example, with 3 downloaded and 5 sample items, the result is (int)(r*8+1), a value
            // from 1 to 8. The saved index is cleared after use so it applies once.
            defaultSelectedItemPos = index != null ? index : (int) (Math.random() * (sceneBasicManager.items.size() + sampleItemInfoList.size()) + 1);
            ((SceneActivity) getActivity()).setSavedIndex(null);
            // Position 1 is the first downloaded item. For example, with 3 downloaded items,
            // position 5 gives itemIndex 4, which is at least 3, so it becomes sample index 1.
            int itemIndex = defaultSelectedItemPos - 1;
            List<SceneTemplateRepository.SceneItem> list = itemIndex < sceneBasicManager.items.size() ? sceneBasicManager.items : sampleItemInfoList;
            if (itemIndex >= sceneBasicManager.items.size()) {
                itemIndex -= sceneBasicManager.items.size();
            }
            SceneTemplateRepository.SceneItem sceneItem = list.get(itemIndex);
            if (!sceneBasicManager.isSupportedVersion(sceneItem.version)) {
                // The fallback draws only from sample positions. With 3 downloaded and 5 sample
                // items it yields (int)(r*5+4), a value from 4 to 8.
                defaultSelectedItemPos = (int) (Math.random() * sampleItemInfoList.size() + sceneBasicManager.items.size() + 1);
            }
        } else if (lastPanelState.panel == statusManager.getCurrentPanel()) {
            // When the count changed, the old position is shifted by the difference. For example,
            // position 4 saved with 8 items and now 9 items gives position 5. If the panel
            // differs, the position stays -1.
            defaultSelectedItemPos = lastPanelState.position;
            int nowItemCount = sampleItemInfoList.size() + sceneBasicManager.items.size();
            if (lastPanelState.itemCount != nowItemCount) {
                clearSelection();
                defaultSelectedItemPos += nowItemCount - lastPanelState.itemCount;
            }
        }

        // When the same panel is being restored, the template is already applied, so the posted
        // step skips reapplying it and only re-enables touch.
        boolean anim1 = lastPanelState != null && lastPanelState.panel == statusManager.getCurrentPanel();


        // Edit mode is read from the old adapter before it is replaced, so it carries over to the
        // new one.
        boolean deleteMode = (gridAdapter != null) ? gridAdapter.isEditMode() : false;

        Log.i("ScenePanel", "defaultSelectedItemPos = " + defaultSelectedItemPos);
        Log.i("ScenePanel", "sampleItemInfoList = " + sampleItemInfoList);
        Log.i("ScenePanel", "downloadedItemInfoList = " + sceneBasicManager.items);
        gridAdapter = new ScenePanelAdapter<SceneTemplateRepository.SceneItem>(gridView.getContext(), tagClick);

        gridAdapter.setPanelMode(SceneActivity.PanelMode.ONEROW);
        gridAdapter.setItems(sampleItemInfoList, sceneBasicManager.items);
        gridAdapter.setCheckedPosition(defaultSelectedItemPos);

        gridView.setAdapter(gridAdapter);

        gridView.animateScrollToItem(defaultSelectedItemPos, 200);
        // If no downloaded items remain, there is nothing left to delete, so edit mode is ended
        // along with its masks.
        if (deleteMode && sceneBasicManager.items.size() == 0)
            setPanelShown(false);
        else
            gridAdapter.setEditMode(deleteMode);

        final boolean applyItem = defaultSelectedItemPos != -1 && !anim1;
        final int finalDefaultSelectedItemPos = defaultSelectedItemPos;
        // The item is applied after layout so the grid's children exist; the lifecycle guard drops
        // the work if the activity has gone away meanwhile.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                SceneActivity act = (SceneActivity) getActivity();
                if (!LifecycleGuards.activityCondition(act).check())
                    return;
                SceneBasicFragment sceneBasicFragment = (SceneBasicFragment) act.getCurrentFragment();
                if (applyItem) {
                    SceneTemplateRepository.SceneItem item = gridAdapter.getItem(finalDefaultSelectedItemPos);
                    sceneBasicFragment.setSceneTemplate(item.template);
                    // Applying a downloaded item clears its "new" marker both in the visible row
                    // and in the repository flag.
                    if (item.downloaded) {
                        ScenePanelItem fv;
                        fv = (ScenePanelItem) gridView.getChildAt(finalDefaultSelectedItemPos - gridView.getFirstVisiblePosition());
                        if (fv != null)
                            fv.setNewIconVisible(false);
                        item.downloaded = false;
                        sceneBasicManager.setFlagged(item.itemId, false);
                    }
                } else
                    sceneBasicFragment.setTouchEnabled(true);
            }
        });

    }

    private class ContentVisibilityListener implements StatusManager.FlagListener {
        @Override
        public void onFlag(final boolean isEntered) {
            // The grid accepts no touches while the StatusManager flag is entered.
            setGridEnabled(!isEntered);
        }
    }

    private EditDownloadDialog.DismissCallback downloadListener = new EditDownloadDialog.DismissCallback() {

        @Override
        public void onDismissed() {
            // Dismissing the touch mask scrolls back to the checked item and leaves edit mode,
            // without calling setPanelShown.
            gridView.scrollToPosition(gridAdapter.getCheckedPosition(), true);
            gridAdapter.setEditMode(false);
            gridAdapter.notifyDataSetChanged();
            if(null != disable_function_mask) {
                disable_function_mask.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final SceneActivity act = (SceneActivity) getActivity();
            act.showFullPanel();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            Log.i("ScenePanel", "onItemClick");
            // In edit mode any tap only ends edit mode; re-tapping the checked item does nothing.
            if (gridAdapter.isEditMode()) {
                setPanelShown(false);
                return;
            }

            if (position == gridAdapter.getCheckedPosition())
                return;

            if (position == 0) {
                if (gridAdapter.isEditMode())
                    setPanelShown(false);
                // Position 0 launches the download screen instead of a template.
                Intent intent = new Intent(Globals.getInstance().getApplicationContext(), ExtraDownloadActivity.class);
                intent.putExtra("type", "imagechefs");
                startActivity(intent);
                return;
            }

            final SceneBasicFragment sceneBasicFragment = (SceneBasicFragment) ((SceneActivity) getActivity()).getCurrentFragment();
            final StatusManager sm = StatusManager.getInstance();

            // A disabled StatusManager means an earlier click is still applying its template. The
            // flag stays false until the posted runnable, or the unsupported-version path, turns
            // it back on.
            if (!sm.isEnabled())
                return;

            sm.setEnabled(false);

            // Only the first click of a series records the prior panel and position; updateContent
            // resets this when it saves a new state.
            if (null == pendingPanelState) {
                pendingPanelState = new PanelState();
                pendingPanelState.panel = StatusManager.getInstance().getCurrentPanel();
                pendingPanelState.position = gridAdapter.getCheckedPosition();
            }

            final SceneTemplateRepository.SceneItem item = gridAdapter.getItem(position);

            if (!sceneBasicManager.isSupportedVersion(item.version)) {
                sceneBasicFragment.showUpdateAppDialog();
                sm.setEnabled(true);
                return;
            }

            // The selection changes right away, but the template is applied in a post after the
            // view updates.
            clearSelection();
            gridView.scrollToPosition(position, true);
            gridAdapter.setCheckedItem(view, position);
            gridAdapter.onItemSelected(position);

            view.post(new Runnable() {
                @Override
                public void run() {
                    SceneTemplateRepository.SceneItem item = gridAdapter.getItem(position);

                    if (item.downloaded) {
                        ((ScenePanelItem) view).setNewIconVisible(false);
                        item.downloaded = false;
                        sceneBasicManager.setFlagged(item.itemId, false);
                    }

                    sceneBasicFragment.setSceneTemplate(item.template);
                    sm.setEnabled(true);
                }
            });
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press in edit mode is not consumed. Only items the adapter reports as
            // deletable enter edit mode.
            if (gridAdapter.isEditMode())
                return false;
            if (gridAdapter.isDeletable(position)) {
                setPanelShown(true);
                return true;
            }
            return false;
        }
    };


    private View.OnClickListener tagClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the grid position. Position minus 1 is the index removed from the
            // repository, matching the downloaded-first layout.
            Integer position = (Integer) v.getTag();
            Log.i("ScenePanel", "position: " + position);
            if (position != null && sceneBasicManager.hasPendingItems()) {
                sceneBasicManager.removeItem(position - 1);
                int oldCheckedPos = gridAdapter.getCheckedPosition();
                // When the checked item was deleted, the item that shifted into its position is
                // applied and the same position stays checked. If that item's version is
                // unsupported, the panels reset and edit mode ends instead.
                if (oldCheckedPos == position) {

                    clearSelection();

                    SceneActivity act = (SceneActivity) getActivity();
                    final SceneBasicFragment sceneBasicFragment = (SceneBasicFragment) act.getCurrentFragment();
                    SceneTemplateRepository.SceneItem item = gridAdapter.getItem(position);
                    if (!sceneBasicManager.isSupportedVersion(item.version)) {
                        act.resetPanels();
                        setPanelShown(false);
                        return;
                    }

                    sceneBasicFragment.setSceneTemplate(item.template);
                    gridAdapter.setCheckedPosition(oldCheckedPos);

                } else if (oldCheckedPos > position)
                    gridAdapter.setCheckedPosition(oldCheckedPos - 1);

                // Edit mode ends once hasPendingItems reports false.
                if (!sceneBasicManager.hasPendingItems())
                    setPanelShown(false);
                gridAdapter.notifyDataSetChanged();
            }
        }
    };

}
