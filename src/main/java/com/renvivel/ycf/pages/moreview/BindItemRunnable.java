/*
 * Posted to the grid after a cell's metadata arrives, it binds the sticker and its new-badge state
 * only if the cell's tag still holds that tid, so a recycled cell keeps its current item.
 */
package com.renvivel.ycf.pages.moreview;

import com.renvivel.ycf.database.template.FunSticker;

class BindItemRunnable implements Runnable {
    final ItemUpdateCallback callback;
    final FunSticker template;

    BindItemRunnable(ItemUpdateCallback callback, FunSticker template) {
        this.callback = callback;
        this.template = template;
    }

    @Override
    public void run() {
        // check if the view is recycled
        if (((DownloadGridItemTag) callback.item.getTag()).getTid() == template.getId()) {
            callback.adapter.bindItem(template, callback.item);
            callback.adapter.updateLockState(template.getId(), callback.item);
        }
    }
}
