/*
 * Feeds the horizontal overlay grid with one cell per overlay id, where the ids are taken from
 * OverlaysCtrl when the adapter is built. Thumbnails are loaded through OverlaysCtrl and kept in a
 * 50-entry LRU cache keyed by id. getView fills each cell with its name, its checked state from
 * the grid and its thumbnail. For positions from 2 onward it also sets download controls: the
 * button shows when OverlayCache has no file for the name, and a Waiting or Running download in
 * NetworkManager replaces the button with a progress bar.
 */
package com.renvivel.ycf.widgetpool.panel.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvivel.ycf.kernelctrl.networkmanager.DownloadingState;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.overlay.OverlayCache;
import com.renvivel.ycf.pages.moreview.MoreViewUtils;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;
import com.renvivel.ycf.widgetpool.overlaysview.OverlaysCtrl;

import java.util.List;

final class OverlaysAdapter extends BaseAdapter {
    private final Context context;

    private final OverlaysCtrl overlaysCtrl;

    private final List<Integer> overlayIds;

    private final LruCache<Integer, Bitmap> bitmapCache;

    OverlaysAdapter(Context context) {
        this.context = context;

        overlaysCtrl = OverlaysCtrl.getInstance();
        // getCount and getItem index into this list, so a position maps to an id by list order.
        overlayIds = overlaysCtrl.getIds();
        // sizeOf is not overridden, so the cache counts entries: at most 50 thumbnails are held
        // before the least recently used one is evicted.
        bitmapCache = new LruCache<>(50);
    }

    /**
     * Both Waiting and Running count as in progress; any other state leaves the cell's download
     * button logic unchanged.
     */
    private static boolean isDownloading(DownloadingState downloadingState) {
        return (downloadingState.getState() == DownloadingState.State.Waiting || downloadingState
                .getState() == DownloadingState.State.Running);
    }

    public void clearCache() {
        // clear bitmap cache
        bitmapCache.evictAll();
    }

    @Override
    public Integer getItem(int position) {
        return overlayIds.get(position);
    }

    String[] getOverlayNames() {
        return overlaysCtrl.getTemplateNames();
    }

    @Override
    public int getCount() {
        return overlayIds.size();
    }

    @Override
    public long getItemId(int position) {
        // Every position reports -1, so the grid gets no per-row ids.
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final OverlayItemView itemView;
        if (convertView != null) {
            itemView = (OverlayItemView) convertView;
        } else {
            itemView = new OverlayItemView(context);
        }

        // The tag holds the cell's position, which is refreshed on every bind because cells are
        // reused.
        itemView.setTag(position);

        final String[] names = overlaysCtrl.getTemplateNames();
        // A null name array or a null entry skips setting the name and also skips the whole
        // download-state block below.
        if (names != null && names[position] != null)
            itemView.setOverlayName(names[position]);

        Bitmap bitmap = bitmapCache.get(getItem(position));
        // A cached bitmap that has been recycled counts as a miss and is loaded again from the
        // thumbnail source.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = overlaysCtrl.loadBitmap(getItem(position), OverlaysCtrl.OverlaysSourceType.thumb);
            // A null load is not cached, so the next bind tries again, and setImage falls back to
            // the default picture.
            if (bitmap != null)
                bitmapCache.put(getItem(position), bitmap);
        }

        // The parent is cast to HorizontalGridView; the check mark follows that grid's checked
        // state for this position.
        if (((HorizontalGridView) parent).isItemChecked(position))
            itemView.setImageChecked(true);
        else
            itemView.setImageChecked(false);

        itemView.setImage(bitmap);

        if (names != null && names[position] != null) {
            // The first two positions never show a download button or a progress bar.
            if (position < 2) {
                itemView.setDownloadButtonVisible(false);
                itemView.setProgressVisible(false);
            } else {
                // The button shows only when OverlayCache holds no file for this overlay's name.
                itemView.setDownloadButtonVisible(OverlayCache.getInstance()
                        .getFile(itemView.getOverlayName()) == null);
                itemView.setProgressVisible(false);

                // The overlay's name is mapped to a download id so that NetworkManager's state for
                // it can be queried.
                final long id = OverlayCache.getInstance().getIdByName(
                        itemView.getOverlayName());

                final DownloadingState downloadingState = NetworkManager
                        .getInstance().getDownloadingState(id);
                if (isDownloading(downloadingState)) {
                    int progress = 0;

                    // Waiting shows 0. Running converts the progress fraction with
                    // MoreViewUtils.toPercent, and a null fraction also gives 0.
                    switch (downloadingState.getState()) {
                        case Waiting:
                            progress = 0;
                            break;

                        case Running:
                            final ImmutableFraction f = downloadingState
                                    .getProgress();
                            progress = (f == null) ? 0 : MoreViewUtils
                                    .toPercent(f);
                            break;
                        default:
                            progress = 0;
                            break;
                    }

                    // While a download is in progress, the bar replaces the download button that
                    // was set just above.
                    itemView.setProgress(progress);
                    itemView.setDownloadButtonVisible(false);
                }
            }
        }
        return itemView;
    }
}
