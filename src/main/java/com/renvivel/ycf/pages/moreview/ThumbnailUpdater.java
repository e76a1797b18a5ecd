/*
 * Runs on the UI thread and loads a downloaded thumbnail into the grid cell, but only if the
 * cell's tag still holds the same template id.
 */
package com.renvivel.ycf.pages.moreview;

class ThumbnailUpdater implements Runnable {
    final ThumbnailCallback callback;
    final String path;

    ThumbnailUpdater(ThumbnailCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override public void run() {
        if (callback.item != null) {
            if (((DownloadGridItemTag) callback.item.getTag()).getTid() == callback.tid) {
                callback.item.loadThumbnail(callback.helper.imageLoader, path);
            }
        }
    }
}
