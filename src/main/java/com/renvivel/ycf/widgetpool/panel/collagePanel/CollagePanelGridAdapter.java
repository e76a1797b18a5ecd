/*
 * Backs a flat grid of collage templates for one frame count: the number of image ids
 * StatusManager holds when the adapter is built. Position 0 is a fixed "more" cell and positions
 * from 1 on map into the templates, downloaded then fixed for each item type, the order shared by
 * getItem and isNewItem. The selected position and selection mode live here and are applied to
 * each cell as getView binds it, while delete clicks go straight to the listener passed in.
 */
package com.renvivel.ycf.widgetpool.panel.collagePanel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.ActivityImageLoader;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.librarypicker.photozoompage.kernel.ImageCache.ImageCacheParams;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageTemplateSource;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageTemplateSource.CollageItem;

import java.util.List;

public class CollagePanelGridAdapter extends BaseAdapter {


    private Context context;
    private CollageTemplateSource templateSource;

    /**
     * Frame count used to look up templates; read once in the constructor and not updated later.
     */
    private int itemCount = 0;

    /**
     * Starts at -1 from the constructor, meaning no cell is checked.
     */
    private int selectedPosition = 0;

    private boolean selectionMode;

    private ActivityImageLoader imageHelper;

    private View.OnClickListener deleteListener;

    public CollagePanelGridAdapter(Context context, View.OnClickListener deleteListener) {

        this.context = context;
        templateSource = CollageTemplateSource.getInstance();
        itemCount = StatusManager.getInstance().getImageIds().size();

        selectedPosition = -1;

        this.deleteListener = deleteListener;

        imageHelper = ActivityImageLoader.getInstance((Activity) context);
        ImageCacheParams params = new ImageCacheParams(this.context, null);
        params.useDiskCache = false;
        params.setMemoryCacheRatio(0.15f);
        imageHelper.addImageCache(((Activity) this.context).getFragmentManager(), params);
    }

    public void setSelectionMode(boolean enabled) {
        this.selectionMode = enabled;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (CollageTemplateSource.ItemType type : CollageTemplateSource.ItemType.values()) {
            // Sums both lists for every item type at the stored frame count.
            count += templateSource.fixedTemplates.get(type).get(itemCount).size()
                    + templateSource.downloadedTemplates.get(type).get(itemCount).size();
        }

        // Position 0 is the "more" entry.
        return count + 1;
    }


    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public CollageItem getItem(int position) {
        // Shifts past the "more" cell, so position 1 is the first downloaded template of the first
        // type; position 0 would give -1 and fail at get.
        int posInPackage = position - 1;
        List<CollageItem> items = null;
        // Per item type, downloaded templates come before the fixed ones.
        for (CollageTemplateSource.ItemType type : CollageTemplateSource.ItemType.values()) {
            items = templateSource.downloadedTemplates.get(type).get(itemCount);
            if (posInPackage < items.size()) {
                break;
            }
            posInPackage -= items.size();

            items = templateSource.fixedTemplates.get(type).get(itemCount);
            if (posInPackage < items.size()) {
                break;
            }
            posInPackage -= items.size();
        }
        // Requires a position from 1 up to getCount() - 1; beyond that get throws
        // IndexOutOfBoundsException.
        return items.get(posInPackage);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollagePanelItem view = convertView == null
                ? new CollagePanelItem(this.context, R.layout.collage_panel_grid_item)
                : (CollagePanelItem) convertView;

        if (convertView == null) {
            // The delete listener is attached only to newly created cells; recycled ones keep it.
            view.setOnDeleteListener(deleteListener);
        }
        // The tag holds the current position so the delete listener can tell which cell was
        // pressed.
        view.setTag(position);
        if (position == 0) {
            view.setDisplayMode(CollagePanelItem.DisplayMode.MORE);
            NetworkManager nm = NetworkManager.getInstance();
            // The badge is set only when a NetworkManager instance and the icon view both exist.
            if (nm != null && view.moreNewIconView != null) {
                boolean isMoreNew = nm.getNewBadgeState().isItemNew(NewBadgeState.BadgeItemType.CollageItem);
                view.moreNewIconView.setVisibility(isMoreNew ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            // Hidden on template cells because a recycled "more" cell may still show it.
            if (view.moreNewIconView != null) {
                view.moreNewIconView.setVisibility(View.INVISIBLE);
            }
            CollageItem collageItem = getItem(position);
            if (collageItem.direction == CollageTemplateSource.ItemDirection.LANDSCAPE)
                view.setDisplayMode(CollagePanelItem.DisplayMode.LANDSCAPE);
            else
                view.setDisplayMode(CollagePanelItem.DisplayMode.PORTRAIT);

            // The preview path is the template path followed by its resource name.
            view.loadPreview(imageHelper, collageItem.path.concat(collageItem.resourceName));
            // Only downloaded templates, and only in selection mode, show the close button.
            if (selectionMode && isNewItem(position))
                view.setCloseButtonVisible(true);
            else
                view.setCloseButtonVisible(false);

            // Cells are checked by comparing with selectedPosition on each bind.
            view.setImageChecked(position == selectedPosition);
            view.setNewIconVisible(collageItem.isNew);
        }

        return view;
    }

    public void setSelectedPosition(int index) {
        selectedPosition = index;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isNewItem(int position) {
        // Position 0, the "more" cell, becomes -1 and is never new.
        int posInPackage = position - 1;
        for (CollageTemplateSource.ItemType type : CollageTemplateSource.ItemType.values()) {
            if (posInPackage < 0)
                break;
            int fixedSize = templateSource.fixedTemplates.get(type).get(itemCount).size();
            int unfixedSize = templateSource.downloadedTemplates.get(type).get(itemCount).size();

            if (posInPackage < unfixedSize)
                return true;
            posInPackage -= fixedSize + unfixedSize;
        }
        return false;
    }


    public void selectItem(View view, int position) {
        // Only the given view is marked checked now; other visible cells reflect the change when
        // getView binds them again. An out-of-range position clears the selection to -1.
        if (position >= 0 && position < getCount()) {
            selectedPosition = position;
            ((CollagePanelItem) view).setImageChecked(true);
        } else {
            selectedPosition = -1;
        }
    }

    public void refresh() {
        // The image loader's cache is cleared and then flushed, in that order.
        imageHelper.clearCache();
        imageHelper.flushCache();
    }

    // Intentionally does nothing.
    public void onItemDeleted(int position) {

    }
}
