/*
 * Base adapter for the library grids. Subclasses supply the items, labels and thumbnail image ids.
 * getView reuses or creates a GridItemView and cancels the load of the item the cell showed
 * before. It then gives the cell a fresh ItemViewTag and, when there is a thumbnail, starts a
 * ThumbnailTask on the thread pool. tags holds the tags of started loads until the task finishes
 * or is cancelled, so cancelAll can stop the ones still in Init or Loading. The task sets the
 * thumbnail only if the cell still carries its tag.
 */
package com.renvivel.ycf.pages.libraryview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the library grids' adapters: one GridItemView per item, whose thumbnail is loaded by an
 * ItemTask kept in the cell's ItemViewTag. Loads still running can be cancelled all at once.
 */
public abstract class ContentAdapter extends BaseAdapter
{
    protected final Context context;
    /**
     * Guarded by synchronizing on the list itself in every method and task callback that reads or
     * changes it.
     */
    private final List<ItemViewTag> tags = new ArrayList<>();

    protected ContentAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * The image whose thumbnail the item at position shows (-1 for none).
     */
    protected abstract long getThumbnailImageId(int position);

    /**
     * The label of the item at position, or null for none.
     */
    protected abstract CharSequence getLabel(int position);

    /**
     * Reloads the items from the library.
     */
    public abstract void refresh();

    /**
     * The item ids of the checked positions.
     */
    public long[] getItemIds(SparseBooleanArray checkedPositions)
    {
        final List<Long> ids = new ArrayList<>();
        if (checkedPositions != null)
        {
            for (int i = 0; i < checkedPositions.size(); ++i)
            {
                final int position = checkedPositions.keyAt(i);
                // Skips checked positions that are past the current item count, e.g. after a
                // refresh that left fewer items.
                if (checkedPositions.valueAt(i) && position < getCount())
                {
                    ids.add(getItemId(position));
                }
            }
        }
        final long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; ++i)
        {
            result[i] = ids.get(i);
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final GridItemView view = convertView instanceof GridItemView ? (GridItemView) convertView : new GridItemView(context);
        final ItemViewTag oldTag = (ItemViewTag) view.getTag();
        // A recycled cell may still be loading the thumbnail of its previous item; marking it
        // Canceling and cancelling the task keeps that load from finishing into this cell.
        if (oldTag != null && oldTag.getTask() != null)
        {
            oldTag.setState(ItemViewTag.ItemState.Canceling);
            oldTag.getTask().cancel();
        }
        view.setLabel(getLabel(position));
        // Clears the previous item's thumbnail so the cell shows no stale image while the new one
        // loads.
        view.setThumbnail(null);

        final ItemLoader loader = new ItemLoader(getThumbnailImageId(position));
        final ItemViewTag tag = new ItemViewTag(loader, null);
        tag.setState(ItemViewTag.ItemState.Init);
        view.setTag(tag);
        // An image id of -1 starts no task: the cell shows only its label, and its tag stays Init
        // without a task and is never added to tags.
        if (loader.getImageId() != -1)
        {
            final ItemTask<Void, Void, Bitmap> task = new ThumbnailTask(view, tag);
            tag.setLoaderAndTask(loader, task);
            synchronized (tags)
            {
                tags.add(tag);
            }
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return view;
    }

    /**
     * Cancels every thumbnail load still running.
     */
    public void cancelAll()
    {
        synchronized (tags)
        {
            for (ItemViewTag tag : tags)
            {
                // Only loads not yet finished are cancelled; the list is then cleared whatever
                // state its tags were in.
                if (tag.getState() == ItemViewTag.ItemState.Init || tag.getState() == ItemViewTag.ItemState.Loading)
                {
                    tag.setState(ItemViewTag.ItemState.Canceling);
                    tag.getLoader().cancel();
                    tag.getTask().cancel();
                }
            }
            tags.clear();
        }
    }

    private final class ThumbnailTask extends ItemTask<Void, Void, Bitmap>
    {
        private final GridItemView view;
        private final ItemViewTag tag;

        ThumbnailTask(GridItemView view, ItemViewTag tag)
        {
            this.view = view;
            this.tag = tag;
        }

        @Override
        protected void onPreExecute()
        {
            tag.setState(ItemViewTag.ItemState.Loading);
        }

        @Override
        protected Bitmap doInBackground(Void... voids)
        {
            // Skips the load when the task was cancelled before the worker started it.
            return isCancelled() ? null : tag.getLoader().load();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            synchronized (tags)
            {
                // The tag leaves the list whether or not the cell still shows this item.
                tags.remove(tag);
            }
            // The cell may show another item by now.
            if (view.getTag() != tag)
            {
                return;
            }
            if (bitmap == null)
            {
                // A failed load marks the tag Error and leaves the cell without a thumbnail.
                tag.setState(ItemViewTag.ItemState.Error);
                return;
            }
            view.setThumbnail(bitmap);
            tag.setState(ItemViewTag.ItemState.Loaded);
        }

        @Override
        protected void onCancelled(Bitmap bitmap)
        {
            synchronized (tags)
            {
                tags.remove(tag);
            }
            // Cancelled tasks also leave the list, and their tag ends as Canceled rather than
            // Loaded or Error.
            tag.setState(ItemViewTag.ItemState.Canceled);
        }
    }
}
