/*
 * Runs on the UI thread after a sticker page arrives. It marks the block for reloading when fewer
 * stickers came back than were requested, then asks the activity, which must be an
 * ExtraDownloadActivity, to refresh its grids so cells rebind from templateCache. Example: 30
 * requested and 28 returned leaves the block needing a load, so the next bind of a cell still
 * missing its sticker requests the page again.
 */
package com.renvivel.ycf.pages.moreview;

import com.renvivel.ycf.activity.ExtraDownloadActivity;

import java.util.List;

class TemplateMetadataCallbackRunnable implements Runnable
{
    final TemplateMetadataCallback callback;
    final List                     results;

    TemplateMetadataCallbackRunnable(TemplateMetadataCallback callback,
                                     List results)
    {
        this.callback = callback;
        this.results = results;
    }

    @Override
    public void run()
    {
        if (results.size() != callback.requestedCount)
        {
            callback.block.markNeedLoad();
        }
        final ExtraDownloadActivity extraDownloadActivity = (ExtraDownloadActivity) callback.adapter.activity;
        extraDownloadActivity.refreshGrids();
    }
}
