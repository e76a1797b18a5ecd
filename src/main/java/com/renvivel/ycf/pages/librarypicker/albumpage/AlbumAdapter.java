/*
 * Backs the album list. A background task reads every album and resolves each cover file to an
 * image-database id, adding the file to the database when it is missing. The finished AlbumItem
 * list is then swapped into the adapter on the UI thread. getView reuses recycled rows through
 * updateView, which keeps rows that already show the same album and count and otherwise starts a
 * cover thumbnail load. All adapters share one single-thread executor, so queued album loads run
 * one at a time in the order they were submitted.
 */
package com.renvivel.ycf.pages.librarypicker.albumpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.base.Joiner;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.Album;
import com.renvivel.ycf.database.AlbumDao;
import com.renvivel.ycf.database.DatabaseHelper2;
import com.renvivel.ycf.database.ImageDatabase;
import com.renvivel.ycf.pages.librarypicker.ItemState;
import com.renvivel.ycf.pages.librarypicker.LibraryItem;
import com.renvivel.ycf.pages.librarypicker.PickerThumbnailWorker;
import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlbumAdapter extends BaseAdapter
{
    private final Context context;
    private final ArrayList<AlbumItem> items;
    private final ExecutorService executor;
    /**
     * Static and single-threaded, so album loads from every adapter instance are serialized
     * instead of running concurrently.
     */
    private static final ExecutorService LOAD_EXECUTOR = Executors.newSingleThreadExecutor();

    public AlbumAdapter(Context context)
    {
        this.context = context;
        this.items = new ArrayList<>();
        this.executor = LOAD_EXECUTOR;
    }

    /**
     * Inflates a new row. The cover thumbnail is requested only when LibraryItem.isValidId accepts
     * the item id; otherwise the image view is left as inflated.
     */
    private AlbumItemView createView(AlbumItem item)
    {
        Log.v("AlbumViewAdapter", "_createView");
        AlbumItemView view = new AlbumItemView(context, item);
        if (LibraryItem.isValidId(item.getId()))
        {
            loadThumbnail(view);
        }
        return view;
    }

    /**
     * Requests the album-style thumbnail for the item's id with caching disabled. The result is
     * bound to the row's image view through the worker tied to that row.
     */
    private void loadThumbnail(final AlbumItemView view)
    {
        PickerThumbnailWorker worker = PickerThumbnailWorker.forView(view);
        PickerThumbnailWorker.ThumbRequestBuilder thumbRequest = new PickerThumbnailWorker.ThumbRequestBuilder();
        thumbRequest.setPhotoId(view.getItem().getId());
        thumbRequest.setCacheEnabled(false);
        thumbRequest.setThumbType(PickerThumbnailWorker.ThumbType.ALBUM_THUMB);
        worker.load(thumbRequest.build(), view.getImageView());
    }

    @SuppressLint("StaticFieldLeak")
    static void loadAlbums(final WeakReference<AlbumAdapter> weakRef)
    {
        final AlbumAdapter albumViewAdapter = weakRef.get();
        if (albumViewAdapter == null)
        {
            return;
        }

        // Query the albums in the background and update the list in onPostExecute()
        new AsyncTask<Void, Void, ArrayList<AlbumItem>>()
        {
            @Override
            protected ArrayList<AlbumItem> doInBackground(Void... v)
            {
                ArrayList<AlbumItem> items = new ArrayList<>();

                ImageDatabase imageDatabase = DatabaseManager.getMediaStore();
                AlbumDao albumDao = DatabaseManager.getProjectStore();
                List<Album> albums = albumDao.getAlbums(true);

                // The all-photos album is inserted ahead of the others, so it becomes row 0
                // whenever its cover resolves.
                albums.add(0, albumDao.getAllPhotosAlbum());

                for (Album album : albums)
                {
                    try
                    {
                        long coverFileId = album.getCoverFileId();
                        // findImageId returns -1 when the file has no image row yet.
                        long coverImageId = imageDatabase.findImageId(coverFileId);

                        // Not in the database yet: insert it and use the new id
                        if (coverImageId == -1)
                        {
                            coverImageId = imageDatabase.insert(new DatabaseHelper2(coverFileId)).getImageId();
                        }

                        AlbumItem item = new AlbumItem(album, coverImageId);
                        items.add(item);
                    }
                    catch (Exception e)
                    {
                        Log.e("AlbumViewAdapter", "Failed to load album", e);
                    }
                }
                return items;
            }

            @Override
            protected void onPostExecute(ArrayList<AlbumItem> items)
            {
                // onPostExecute runs on the UI thread, so items is only changed there. The weak
                // reference is read again because the adapter may have been collected while the
                // query ran.
                AlbumAdapter albumViewAdapter = weakRef.get();
                if (albumViewAdapter == null)
                {
                    return;
                }

                Log.d("AlbumViewAdapter", "onPostExecute");
                // The contents are replaced before notifyDataSetChanged so the list view's count
                // and rows agree.
                albumViewAdapter.items.clear();
                albumViewAdapter.items.addAll(items);
                albumViewAdapter.notifyDataSetChanged();
            }

        }.executeOnExecutor(albumViewAdapter.executor);
    }

    @Override
    public AlbumItem getItem(int position)
    {
        return items.get(position);
    }

    /**
     * Rebinds a recycled row. It returns early when the row already shows the same id and photo
     * count and its thumbnail is loaded or loading, so scrolling does not restart a load. For
     * example, an old id 5 with 12 photos and a new id 5 with 12 keeps the row, but 13 photos
     * rebinds it and reloads the thumbnail.
     */
    public void updateView(AlbumItemView view, AlbumItem newItem)
    {
        Log.v("AlbumViewAdapter", "updateView");
        AlbumItem oldItem = view.getItem();

        if (oldItem.getId() == newItem.getId() && oldItem.getPhotoCount() == newItem.getPhotoCount() &&
                (oldItem.getState() == ItemState.Loaded || oldItem.getState() == ItemState.Loading))
        {
            return;
        }

        view.setItem(newItem);
        loadThumbnail(view);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(int index)
    {
        // Row ids are album ids, not the getId value that thumbnails use.
        return getItem(index).getAlbumId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Log.v("AlbumViewAdapter", Joiner.on("").useForNull("null").join(Arrays.asList("[getView] ", "position: ", position, ", convertView: ", Globals.nullSafeToString(convertView))));
        AlbumItem newItem = getItem(position);
        Log.v("AlbumViewAdapter", Joiner.on("").useForNull("null").join(Arrays.asList("[getView] ", "newItem: ", newItem)));

        // The cast assumes every recycled view was created by this adapter.
        AlbumItemView albumItemView = (AlbumItemView) convertView;
        if (albumItemView == null)
        {
            albumItemView = createView(newItem);
        }
        else
        {
            updateView(albumItemView, newItem);
        }

        // This is set on new and recycled rows alike, because a recycled row may have been the
        // last one before. INVISIBLE hides the last divider while keeping its space.
        albumItemView.setDividerVisibility((position == this.getCount() - 1) ? View.INVISIBLE : View.VISIBLE);

        return albumItemView;
    }
}
