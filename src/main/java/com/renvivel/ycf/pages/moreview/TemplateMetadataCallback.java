/*
 * Receives sticker metadata for one page of a group's templates requested through
 * DownloadItemHelper.fetchTemplates. A cancel, an error or an empty result sets the block back to
 * needing a load. Otherwise each sticker is stored in templateCache under its id, and a
 * TemplateMetadataCallbackRunnable is posted to the UI thread.
 */
package com.renvivel.ycf.pages.moreview;

import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.pages.moreview.DownloadItemExpandableGridView.DownloadItemExpandableGridViewAdapter;
import com.pf.common.utility.Log;

import java.util.List;

class TemplateMetadataCallback implements ResultCallback<List<FunSticker>,Object,Object>
{
    final DownloadItemExpandableGridViewAdapter adapter;
    final int requestedCount;
    final DownloadItemExpandableGridViewAdapter.PageBlock block;

    TemplateMetadataCallback(DownloadItemExpandableGridViewAdapter adapter, int requestedCount, DownloadItemExpandableGridViewAdapter.PageBlock block)
    {
        this.adapter = adapter;
        this.requestedCount = requestedCount;
        this.block = block;
    }

    @Override
    public void onCancel(final Object extra)
    {
        Log.d("DownloadItemExpandableGridViewAdapter", "[getViewMetadata] cancel: " + extra);

        block.markNeedLoad();
    }

    @Override
    public void onError(final Object extra)
    {
        Log.i("DownloadItemExpandableGridViewAdapter", "[getViewMetadata] error: " + extra);
        block.markNeedLoad();
    }

    @Override
    public void onResult(final List<FunSticker> results)
    {
        // A null or empty result marks the block as needing a load, so the next bind requests it again.
        if(results == null || results.size() <= 0)
        {
            block.markNeedLoad();
        }
        else
        {
            // getChildView looks stickers up by frame id, so a cell binds only when a sticker's id
            // equals its entry's frameId.
            for(FunSticker template : results)
            {
                // put sticker data into cache
                adapter.templateCache.put(template.getId(), template);
            }

            adapter.activity.runOnUiThread(new TemplateMetadataCallbackRunnable(this,results));
        }
    }
}
