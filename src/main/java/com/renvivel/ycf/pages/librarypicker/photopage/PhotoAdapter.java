/*
 * Backs the photo grid of one album. loadPhotos reads the album's file ids in the background and
 * maps each to an image-database id, adding files not yet present. It then replaces the item list
 * on the UI thread and scrolls the grid to a requested position. getView creates cells for empty
 * slots and rebinds recycled ones, starting a photo thumbnail load only when a cell's content
 * changes.
 */
package com.renvivel.ycf.pages.librarypicker.photopage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.database.AlbumDao;
import com.renvivel.ycf.database.DatabaseHelper2;
import com.renvivel.ycf.database.ImageDatabase;
import com.renvivel.ycf.pages.librarypicker.ItemState;
import com.renvivel.ycf.pages.librarypicker.PickerThumbnailWorker;
import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PhotoAdapter extends BaseAdapter
{
    private final PhotoView photoView;
    private final ArrayList<PhotoItem> items;
    private final ExecutorService executor;

    public PhotoAdapter(Activity activity, PhotoView photoView)
    {
        this.photoView = photoView;
        this.items = new ArrayList<>();
        // One core thread, one maximum thread and an unbounded queue make loads for this adapter
        // queue up and run serially. With allowCoreThreadTimeOut, the thread exits after one idle
        // second, so an idle adapter holds no thread.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        this.executor = pool;
    }

    /**
     * Every new cell starts its thumbnail load immediately, without an id check.
     */
    private PhotoItemView createView(PhotoItem item)
    {
        Log.v("PhotoViewAdapter", "_createView");
        PhotoItemView view = new PhotoItemView(photoView.getContext(), item);
        loadThumbnail(view);
        return view;
    }

    /**
     * Requests the photo-style thumbnail for the item id, uncached, into the cell's image view.
     */
    private void loadThumbnail(final PhotoItemView view)
    {
        PickerThumbnailWorker worker = PickerThumbnailWorker.forView(view);
        PickerThumbnailWorker.ThumbRequestBuilder thumbRequest = new PickerThumbnailWorker.ThumbRequestBuilder();
        thumbRequest.setPhotoId(view.getItem().getId());
        thumbRequest.setCacheEnabled(false);
        thumbRequest.setThumbType(PickerThumbnailWorker.ThumbType.PHOTO_THUMB);
        worker.load(thumbRequest.build(), view.getImageView());
    }

    @SuppressLint("StaticFieldLeak")
    static void loadPhotos(final long albumId, final int position, final WeakReference<PhotoAdapter> weakRef)
    {
        final PhotoAdapter photoAdapter = weakRef.get();
        if (photoAdapter == null)
        {
            return;
        }

        new AsyncTask<Void, Void, ArrayList<PhotoItem>>()
        {
            @Override
            protected ArrayList<PhotoItem> doInBackground(Void... v)
            {
                ArrayList<PhotoItem> items = new ArrayList<>();
                ImageDatabase imageDatabase = DatabaseManager.getMediaStore();
                AlbumDao albumDao = DatabaseManager.getProjectStore();
                for (long fileId : albumDao.getFileIds(albumId))
                {
                    try
                    {
                        // -1 means the file is not in the image database yet.
                        long photoId = imageDatabase.findImageId(fileId);

                        // Not in the database yet: insert it and use the new id
                        if (photoId == -1)
                        {
                            photoId = imageDatabase.insert(new DatabaseHelper2(fileId)).getImageId();
                        }

                        // Each item keeps both the image id, used for thumbnails and row ids, and
                        // the file id, which the zoom button uses to find the album.
                        PhotoItem photoItem = new PhotoItem(photoId, fileId);
                        items.add(photoItem);
                    }
                    catch (Throwable ignored)
                    {
                    }
                }
                return items;
            }

            @Override
            protected void onPostExecute(ArrayList<PhotoItem> items)
            {
                // The weak reference is read again, since the adapter may have been collected
                // during the query.
                PhotoAdapter photoAdapter = weakRef.get();
                if (photoAdapter == null)
                {
                    return;
                }

                photoAdapter.items.clear();
                photoAdapter.items.addAll(items);
                photoAdapter.notifyDataSetChanged();
                // Selection is applied after notifyDataSetChanged so the position refers to the
                // new rows.
                photoAdapter.photoView.setSelection(position);
            }

        }.executeOnExecutor(photoAdapter.executor);
    }

    @Override
    public PhotoItem getItem(int position)
    {
        return items.get(position);
    }

    /**
     * Rebinds a recycled cell. Only the id and load state decide here: the same id with a Loaded
     * or Loading state keeps the cell as is.
     */
    public void updateView(PhotoItemView view, PhotoItem newItem)
    {
        Log.v("PhotoViewAdapter", "_updateView");
        PhotoItem oldItem = view.getItem();

        if (oldItem.getId() == newItem.getId() && (oldItem.getState() == ItemState.Loaded || oldItem.getState() == ItemState.Loading))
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
        // Row ids are image ids.
        return getItem(index).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PhotoItem newItem = getItem(position);
        PhotoItemView photoItemView = (PhotoItemView) convertView;
        if (photoItemView == null)
        {
            // New cells are returned at once; recycled ones are rebound first and returned below.
            return createView(newItem);
        }
        else
        {
            updateView(photoItemView, newItem);
        }
        return photoItemView;
    }
}
