/*
 * Flattens two lists and an optional extra cell into one position space for a grid, so that
 * getCount, getItem and isDeletable all apply the same one-cell shift in ONEROW mode. getView uses
 * that mapping to fill each ScenePanelItem with its thumbnail, checked state, close button and new
 * mark. The checked position, edit mode and panel mode are set from outside and only read back
 * when cells are bound, so a caller must call notifyDataSetChanged after changing them for the
 * grid to show the change. Cells are recycled, so getView resets every piece of cell state on each
 * bind rather than relying on what a view showed before.
 */
package com.renvivel.ycf.widgetpool.panel.scenePanel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.SceneActivity;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.widgetpool.sceneBasicView.SceneTemplateManager;
import com.renvivel.ycf.widgetpool.sceneBasicView.SceneTemplateRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Head items come first, then template items. In ONEROW mode an extra "more" entry sits at
 * position 0.
 * ScenePanel lists SceneItems and ScenePanelFull lists TemplateItems (T).
 */
public class ScenePanelAdapter<T extends SceneTemplateRepository.SceneItem> extends BaseAdapter {

    private Context context;
    private List<T> templateItems = new ArrayList<T>();
    private List<T> headItems = new ArrayList<T>();
    /**
     * Counted in adapter positions, including the more cell in ONEROW; -1 means nothing is
     * checked, which the constructor sets in place of this initial 0.
     */
    private int checkedPosition = 0;
    private SceneActivity.PanelMode panelMode;
    private boolean editMode;

    /**
     * Attached to every newly created cell; ScenePanelItem calls it with the cell itself, whose
     * tag is its position.
     */
    private View.OnClickListener closeClickListener;

    public ScenePanelAdapter(Context context, View.OnClickListener closeClickListener) {
        super();
        this.context = context;
        this.checkedPosition = -1;
        this.closeClickListener = closeClickListener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    // In ONEROW mode position 0 is the "more" entry, so items start at 1.
    @Override
    public T getItem(int position) {
        if (panelMode == SceneActivity.PanelMode.ONEROW) {
            position--;
        }

        // Example in ONEROW with 2 head items: position 3 becomes 2, which is past the head list,
        // so templateItems.get(0) is returned.
        if (position < headItems.size()) {
            return headItems.get(position);
        } else {
            return templateItems.get(position - headItems.size());
        }
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isDeletable(int position) {
        if (panelMode == SceneActivity.PanelMode.ONEROW) {
            // In ONEROW only positions 1 through headItems.size() are head items; with 2 head
            // items that is 1 and 2, while 0 (more) and 3 onward (templates) are not deletable.
            if (position <= 0 || position >= headItems.size() + 1) {
                return false;
            }
        } else {
            // Outside ONEROW the head items sit at 0 to headItems.size() - 1 with no shift.
            if (position >= headItems.size()) {
                return false;
            }
        }
        return true;
    }

    public void setCheckedItem(View view, int position) {
        // An out-of-range position clears the check and leaves the view untouched.
        if (position < 0 || position >= getCount()) {
            checkedPosition = -1;
            return;
        }
        checkedPosition = position;
        ((ScenePanelItem) view).setImageChecked(true);
    }

    @Override
    public int getCount() {
        if (panelMode == SceneActivity.PanelMode.ONEROW) {
            // One extra for the more cell.
            return headItems.size() + templateItems.size() + 1;
        } else {
            return headItems.size() + templateItems.size();
        }
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so position is the only key.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScenePanelItem item;
        // The layout is chosen only when a cell is first created, so a recycled view keeps the
        // layout of the mode it was made in; a null mode gets the full layout.
        if (convertView == null) {
            if (null != panelMode && panelMode == SceneActivity.PanelMode.ONEROW) {

                item = new ScenePanelItem(context, R.layout.scene_panel_grid_item);
            } else {
                item = new ScenePanelItem(context, R.layout.scene_panel_full_grid_item);
            }
            item.setOnCloseListener(closeClickListener);
        } else {
            item = (ScenePanelItem) convertView;
        }

        // The close listener reads this tag back to know which item to remove.
        item.setTag(position);
        // The more cell's new icon follows the network badge state, not any item's flag.
        if (position == 0 && panelMode == SceneActivity.PanelMode.ONEROW) {
            item.setDisplayMode(ScenePanelItem.DisplayMode.MORE);
            final NetworkManager networkManager = NetworkManager.getInstance();
            if (null != networkManager && null != item.newIconView) {
                boolean isShowNewIcon = networkManager.getNewBadgeState().isItemNew(NewBadgeState.BadgeItemType.ImageChefItem);
                item.newIconView.setVisibility(isShowNewIcon ? View.VISIBLE : View.INVISIBLE);
            }
            return item;
        }
        // A recycled cell may have been the more cell, so it is switched back and that cell's new
        // icon hidden.
        item.setDisplayMode(ScenePanelItem.DisplayMode.NORMAL);
        if (item.newIconView != null) {
            item.newIconView.setVisibility(View.INVISIBLE);
        }
        // Reached only for real items, since the ONEROW more cell returned above.
        T templateItem = getItem(position);
        item.setDisplayMode(ScenePanelItem.DisplayMode.NORMAL);

        if (panelMode == SceneActivity.PanelMode.ONEROW) {
            if (templateItem.template != null) {
                item.setThumbnail(templateItem.template, ScenePanelItem.ThumbnailSize.TINY);
            }
        } else {
            if (null != templateItem.template) {
                item.setThumbnail(templateItem.template, ScenePanelItem.ThumbnailSize.SMALL);
            }
        }

        // The close button shows only in edit mode and on a head item.
        if (editMode && isDeletable(position)) {
            item.setCloseButtonVisible(true);
        } else {
            item.setCloseButtonVisible(false);
        }

        // Set on every bind so a recycled cell does not keep another position's check.
        item.setImageChecked(position == checkedPosition);
        item.setNewIconVisible(isNew(templateItem));
        return item;
    }

    public void setItems(List<T> templateItems, List<T> headItems) {
        // The lists are kept by reference, so later changes to them alter getCount and getItem
        // without calling setItems again.
        this.templateItems = templateItems;
        this.headItems = headItems;
    }

    public void setPanelMode(SceneActivity.PanelMode panelMode) {
        this.panelMode = panelMode;
    }

    public void setCheckedPosition(int position) {
        this.checkedPosition = position;
    }

    public void onItemSelected(int position) {
    }

    /**
     * A TemplateItem keeps its own "new" flag; a plain SceneItem is new while its downloaded mark is set.
     */
    private static boolean isNew(SceneTemplateRepository.SceneItem item) {
        // The cast is guarded by instanceof, so TemplateItem reads isNew and any other SceneItem
        // falls back to downloaded.
        return item instanceof SceneTemplateManager.TemplateItem ? ((SceneTemplateManager.TemplateItem) item).isNew : item.downloaded;
    }
}
