/*
 * Applies a downloaded thumbnail file to a grid cell on the main thread. It does nothing if there
 * is no cell or the cell's tag now holds another tid. Bubble-text categories also get a bubble
 * background before the image loads.
 */
package com.renvivel.ycf.pages.moreview;

import com.renvivel.ycf.R;
import com.renvivel.ycf.database.more.types.CategoryType;

class ThumbnailApplyRunnable implements Runnable {
    final ThumbnailLoadListener listener;
    final String path;

    ThumbnailApplyRunnable(ThumbnailLoadListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void run() {
        if (listener.item == null) {
            return;
        }
        // check if the view is recycled
        if (((DownloadGridItemTag) listener.item.getTag()).getTid() == listener.tid) {
            if (listener.adapter.categoryInfo.getCategoryType() == CategoryType.BUBBLETEXT) {
                listener.item.setThumbnailBackground(R.drawable.bubble_bg);
            }
            listener.item.loadThumbnail(listener.adapter.photoZoomer, path);
        }
    }
}
