/*
 * Runs on the UI thread after a category page arrives: a result shorter than the requested count
 * sets the block back to needing a load, then the model's notifyDataSetChanged rebinds views with
 * the cached names.
 */
package com.renvivel.ycf.pages.moreview;

import java.util.List;

class GroupDataCallbackRunnable implements Runnable
{
    final GroupDataCallback callback;
    final List              results;

    GroupDataCallbackRunnable(GroupDataCallback callback,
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
        callback.adapter.notifyDataSetChanged();
    }
}
