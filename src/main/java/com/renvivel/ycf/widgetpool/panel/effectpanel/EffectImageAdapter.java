/*
 * Supplies the views of a grid of effect presets, each showing a thumbnail, a name and state icons
 * taken from PresetDataSource. When moreItemOffset is 0, adapter position 0 is a "More" tile and
 * every other position maps to data position one lower; otherwise adapter and data positions
 * match. Thumbnails are decoded from an asset or file and kept in an LruCache shared by all
 * adapter instances. Selection is kept both as an ItemState and as a grid position; getView checks
 * a view by the stored state when there is one, otherwise by position.
 */
package com.renvivel.ycf.widgetpool.panel.effectpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class EffectImageAdapter extends ArrayAdapter<Object> {

    private Context context;
    private PresetDataSource dataSource;
    /**
     * -1 means nothing has been selected yet; setSelectedPosition never stores -1 again, resetting
     * out-of-range values to 0.
     */
    private int selectedPosition = -1;
    private ItemState selectedItem = null;
    /**
     * Static, so every adapter instance shares and clears the same cache; without a sizeOf
     * override each bitmap counts as one entry, so up to 30 thumbnails are kept by path.
     */
    private static LruCache<String, Bitmap> thumbnailCache = new LruCache<String, Bitmap>(30);
    /**
     * When false, isEnabled reports every position as disabled.
     */
    public boolean enabled = true;
    /**
     * Shows the download icon on Download items and makes every view non-selectable.
     */
    public boolean downloadEnabled = false;
    private View.OnClickListener clickListener;
    /**
     * 0 means the grid starts with a "More" tile, which shifts data positions by one.
     */
    private int moreItemOffset = 0;

    public EffectImageAdapter(
            Context context,
            List<Object> result,
            PresetDataSource presetDataSource,
            View.OnClickListener clickListener,
            int moreItemOffset) {

        super(context, 0, result);
        this.context = context;
        this.dataSource = presetDataSource;
        this.clickListener = clickListener;
        this.moreItemOffset = moreItemOffset;

    }

    public void releaseDataSource() {
        this.dataSource = null;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        int dataPosition = toDataPosition(position);

        final EffectImageView view;
        if (convertView != null) {
            view = (EffectImageView) convertView;
        } else {
            view = new EffectImageView(context, clickListener);
        }

        String path;
        // A recycled view that last showed another data position gets a fresh tag, so state from
        // the old item does not carry over.
        if (view.getTag() == null || ((ItemTag) view.getTag()).position != dataPosition) {
            view.setTag(new ItemTag(dataPosition, ItemStatus.Loaded, new ItemState()));
        }

        if (true) {

            ItemTag tag = (ItemTag) view.getTag();

            // The "More" tile has no data entry; it only shows the new-badge icon when the network
            // manager reports new effect items.
            if (position == 0 && this.moreItemOffset == 0) {
                tag.state.type = PresetGridItemType.More;
                view.setMoreItem(true);
                {
                    NetworkManager nm = NetworkManager.getInstance();
                    if (nm != null && view.newBadgeIcon != null) {
                        boolean showIcon = nm.getNewBadgeState().isItemNew(NewBadgeState.BadgeItemType.EffectItem);
                        view.newBadgeIcon.setVisibility(showIcon ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            } else {
                view.setMoreItem(false);

                if (view.newBadgeIcon != null) {
                    view.newBadgeIcon.setVisibility(View.INVISIBLE);
                }
                path = dataSource.getThumbnailPath(this.moreItemOffset, dataPosition);
                // Cleared first so a recycled view never shows the previous item's thumbnail while
                // the new one is loaded.
                view.clearImage();
                Bitmap bitmap = thumbnailCache.get(path);
                // A bitmap that has been recycled since being cached is decoded again and replaces
                // the entry.
                if (bitmap == null || bitmap.isRecycled()) {
                    InputStream in = null;
                    try {
                        if (path.indexOf("assets://") == 0) {
                            in = new BufferedInputStream(context.getAssets().open(path.substring("assets://".length())));
                            bitmap = BitmapFactory.decodeStream(in);
                        } else {
                            bitmap = BitmapFactory.decodeFile(path);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                    // Only successful decodes are cached, so a missing thumbnail is retried on the
                    // next getView.
                    if (bitmap != null) {
                        thumbnailCache.put(path, bitmap);
                    }
                }

                view.setImage(bitmap);
                // Replaces the placeholder state from the tag with the data source's state; the
                // download icon and the checked state below depend on it.
                tag.state = dataSource.getItemState(this.moreItemOffset, dataPosition);

                view.setDisplayState(dataSource.getDisplayState(this.moreItemOffset, dataPosition));
                view.setDownloadIconVisible(downloadEnabled && tag.state.type == PresetGridItemType.Download);

                if (true == dataSource.isPresetComplete(this.moreItemOffset, dataPosition)) {
                    view.setEffectName(dataSource.getEffectName(this.moreItemOffset, dataPosition));
                } else {
                    // An incomplete preset is shown without a name; isEnabled reports it as
                    // disabled.
                    view.setEffectName("");
                }

                tag.status = ItemStatus.Loaded;
            }

            // Checked when the stored state matches or, without a stored state, when the position
            // is the selected one, so only one kind of selection shows.
            view.setEffectImageChecked(selectedItem != null ? selectedItem.matches(tag.state) : selectedPosition == position);
            view.setSelectable(!downloadEnabled);

        }

        return view;
    }

    public int toDataPosition(final int position) {
        // With the "More" tile present, adapter position 3 maps to data position 2; otherwise the
        // position is unchanged.
        return moreItemOffset == 0 ? position - 1 : position;
    }

    public enum ItemStatus {
        Loading,
        Loaded,
        Cancel,
        Init,
        Error
    }

    public enum PresetGridItemType {Sample, Download, More, None}

    /**
     * Tag of an item view: its data position, load status and item state.
     */
    public static class ItemTag {
        public int position;
        public ItemStatus status;
        public ItemState state;

        public ItemTag(int position, ItemStatus status, ItemState state) {
            this.position = position;
            this.status = status;
            this.state = state;
        }
    }

    public void selectItem(int index) {
        // The lower bound skips the "More" tile at position 0; an index out of range clears
        // selectedItem but leaves selectedPosition as it was.
        if (index >= (moreItemOffset == 0 ? 1 : 0) && index < getCount()) {
            int dataPosition = toDataPosition(index);
            selectedItem = dataSource.getItemState(this.moreItemOffset, dataPosition);
            this.setSelectedPosition(index);
        } else
            selectedItem = null;
    }

    public void setSelectedItem(ItemState itemType) {
        selectedItem = itemType;
    }

    public ItemState getSelectedItem() {
        return selectedItem;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if (!enabled) return false;
        // Positions 0 and 1 are reported enabled without asking the data source; later positions
        // depend on whether the preset is complete.
        if (position == 0 || position == 1) return true;
        position = toDataPosition(position);

        return dataSource.isPresetComplete(this.moreItemOffset, position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // An out-of-range value resets to 0; for example with 5 items, 7 or -1 both become 0.
        if (position > -1 && position < this.getCount()) {
            selectedPosition = position;
        } else {
            selectedPosition = 0;
        }
    }

    /**
     * Selects the first position whose item state matches the specified item; without a match the selection is left unchanged.
     */
    public void selectItemByState(ItemState item) {
        if (item != null) {
            // Position 0 is examined only when it is a data row.
            for (int i = (moreItemOffset == 0 ? 1 : 0); i < this.getCount(); i++) {
                int dataPosition = toDataPosition(i);
                ItemState curItem = dataSource.getItemState(this.moreItemOffset, dataPosition);

                if (curItem != null && curItem.matches(item)) {
                    selectedItem = curItem;
                    setSelectedPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * Identifies an item by type and key; matches needs both to be equal and returns false for
     * null.
     */
    public static class ItemState {
        public PresetGridItemType type = PresetGridItemType.None;
        public long key;

        public boolean matches(ItemState item) {
            return item != null && item.type == this.type && item.key == this.key;
        }
    }

    /**
     * Empties the static cache, so all adapter instances decode their thumbnails again.
     */
    public void clearThumbnailCache() {
        thumbnailCache.evictAll();
    }
}
