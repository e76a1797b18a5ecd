/*
 * Links a metadata lookup to the cell that asked for it. Each result is posted to the grid's
 * parent view as a BindItemRunnable, so binding runs on the UI thread.
 */
package com.renvivel.ycf.pages.moreview;

import android.view.ViewGroup;

import com.renvivel.ycf.database.template.FunSticker;

class ItemUpdateCallback implements DownloadItemAdapter.CompleteCallback<FunSticker> {
    final DownloadItemAdapter adapter;
    final ViewGroup parent;
    final DownloadGridItem item;

    ItemUpdateCallback(DownloadItemAdapter adapter, ViewGroup parent, DownloadGridItem item) {
        this.adapter = adapter;
        this.parent = parent;
        this.item = item;
    }

    @Override
    public void onComplete(FunSticker metadata) {
        parent.post(new BindItemRunnable(this, metadata));
    }
}
