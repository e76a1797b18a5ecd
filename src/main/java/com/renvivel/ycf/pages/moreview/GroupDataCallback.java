/*
 * Receives category data for one page of groups requested through
 * DownloadItemHelper.syncCategories. A cancel, an error or an empty result sets the block back to
 * needing a load. Any other result is stored in the adapter's categoryCache by category id, and
 * then a GroupDataCallbackRunnable is posted to the UI thread to check the count and refresh the
 * grid.
 */
package com.renvivel.ycf.pages.moreview;

import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.database.catalog.item.CollageCategory;
import com.renvivel.ycf.pages.moreview.DownloadItemExpandableGridView.DownloadItemExpandableGridViewAdapter;
import com.pf.common.utility.Log;

import java.util.List;

class GroupDataCallback implements ResultCallback<List<CollageCategory> , Object , Object>
{
    final DownloadItemExpandableGridViewAdapter adapter;
    final int requestedCount;
    final DownloadItemExpandableGridViewAdapter.PageBlock block;

    GroupDataCallback(DownloadItemExpandableGridViewAdapter adapter, int requestedCount, DownloadItemExpandableGridViewAdapter.PageBlock block)
    {
        this.adapter = adapter;
        this.requestedCount = requestedCount;
        this.block = block;
    }

    @Override
    public void onCancel(Object extra)
    {
        // extra must be non-null, since toString is called on it.
        Log.d("DownloadItemExpandableGridViewAdapter", extra.toString());

        // mark the block as needing loading.
        block.markNeedLoad();
    }

    @Override
    public void onError(Object extra)
    {
        Log.i("DownloadItemExpandableGridViewAdapter", extra.toString());

        // mark the block as needing loading.
        block.markNeedLoad();
    }

    @Override
    public void onResult(final List<CollageCategory> results)
    {
        // A null or empty result marks the block as needing a load, so the next bind requests it again.
        if (results == null || results.size() <= 0)
        {
            block.markNeedLoad();
        }
        else
        {
            for (CollageCategory result : results)
            {
                // Cached on the calling thread before the UI post, so createGroupView finds the
                // names when the refresh rebinds the group views.
                adapter.categoryCache.put(result.getCategoryId(), result);
            }

            adapter.activity.runOnUiThread(new GroupDataCallbackRunnable(this, results));
        }
    }
}
