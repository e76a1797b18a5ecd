/*
 * Lists the photos of the album that holds StatusManager's selected photo. A background task
 * resolves the selected id to its bucket and lists that bucket's files. Each file becomes a
 * PhotoItem whose id is its image id, or the file id when no image row exists yet. Loads are
 * tagged with the id they were started for in loadedFor, and results for any other id are dropped,
 * so only the latest selection fills the list. notifyDataSetChanged reloads only when the
 * selection has changed, while refresh always reloads.
 */
package com.renvivel.ycf.pages.libraryview.photopage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.renvivel.ycf.DatabaseHolder;
import com.renvivel.ycf.database.ImageDatabase;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.libraryview.ContentAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos of the album the selected photo (StatusManager's selected id) belongs to. The item id
 * is the image id. Reloaded whenever the data set is told it changed.
 */
public class PhotoAdapter extends ContentAdapter
{
    /**
     * One photo of the grid. Type 0: its image row exists; type 1: a media file without an image
     * row yet, which is read when it is opened.
     */
    public static class PhotoItem
    {
        private final long imageId;
        private final int type;

        public PhotoItem(long imageId, int type)
        {
            this.imageId = imageId;
            this.type = type;
        }

        public long getImageId()
        {
            return imageId;
        }

        public int getType()
        {
            return type;
        }
    }

    private final PhotoView photoView;
    private final List<PhotoItem> items = new ArrayList<>();
    /**
     * Starts at a value no selected id matches, so the first notifyDataSetChanged always starts a
     * load.
     */
    private long loadedFor = Long.MIN_VALUE;

    public PhotoAdapter(Context context, PhotoView photoView)
    {
        super(context);
        this.photoView = photoView;
    }

    public PhotoItem getPhotoItem(int position)
    {
        return items.get(position);
    }

    @Override
    public void notifyDataSetChanged()
    {
        final long selectedId = StatusManager.getInstance().getSelectedId();
        // The same selection does not start a new load; a new one updates loadedFor first, which
        // marks any older task still running as stale.
        if (selectedId != loadedFor)
        {
            loadedFor = selectedId;
            load(selectedId, new WeakReference<>(this));
        }
        // Observers are told at once with the current items; the grid is rebuilt again when the
        // load ends.
        super.notifyDataSetChanged();
    }

    @Override
    public void refresh()
    {
        // Reloads even when the selection is unchanged, e.g. after the media store changes.
        loadedFor = StatusManager.getInstance().getSelectedId();
        load(loadedFor, new WeakReference<>(this));
    }

    @SuppressLint("StaticFieldLeak")
    private static void load(final long selectedPhotoId, final WeakReference<PhotoAdapter> adapterRef)
    {
        new AsyncTask<Void, Void, List<PhotoItem>>()
        {
            @Override
            protected List<PhotoItem> doInBackground(Void... voids)
            {
                final List<PhotoItem> result = new ArrayList<>();
                // -1 stands for no selection and yields an empty grid.
                if (selectedPhotoId == -1)
                {
                    return result;
                }
                final ImageDatabase database = DatabaseHolder.getImageDatabase();
                final long albumId = database.getBucketId(selectedPhotoId);
                // A photo with no bucket also yields an empty list.
                if (albumId == -1)
                {
                    return result;
                }
                for (long fileId : database.queryImageIds(albumId))
                {
                    final long imageId = database.findImageId(fileId);
                    // Without an image row the file id is stored with type 1, so getItemId and the
                    // thumbnail then use the file id.
                    result.add(imageId == -1 ? new PhotoItem(fileId, 1) : new PhotoItem(imageId, 0));
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<PhotoItem> result)
            {
                final PhotoAdapter adapter = adapterRef.get();
                // Drops stale results: select A, then B before A's load ends; A's result arrives
                // with loadedFor == B and is ignored.
                if (adapter == null || adapter.loadedFor != selectedPhotoId)
                {
                    return;
                }
                adapter.items.clear();
                adapter.items.addAll(result);
                // Goes to the base notify directly, skipping this class's override and its reload
                // check.
                adapter.notifyLoaded();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void notifyLoaded()
    {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public PhotoItem getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return items.get(position).getImageId();
    }

    @Override
    protected long getThumbnailImageId(int position)
    {
        return items.get(position).getImageId();
    }

    @Override
    protected CharSequence getLabel(int position)
    {
        // Photo cells carry no label, so GridItemView hides it.
        return null;
    }
}
