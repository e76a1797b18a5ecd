/*
 * Lists the albums for the album grid. refresh starts a background load of the media-store albums
 * with the "all photos" album in front, and it looks up each album's cover image id. The main
 * thread then replaces the albums and their covers together. The two lists are parallel by
 * position, which getThumbnailImageId and getCoverImageId rely on. The label is the album name
 * with its photo count.
 */
package com.renvivel.ycf.pages.libraryview.albumpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.renvivel.ycf.DatabaseHolder;
import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.database.Album;
import com.renvivel.ycf.database.AlbumDao;
import com.renvivel.ycf.database.ImageDatabase;
import com.renvivel.ycf.pages.libraryview.ContentAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The albums of the library grid: "all photos" first, then the media-store albums, each with its
 * cover photo and photo count. The item id is the album id.
 */
public class AlbumAdapter extends ContentAdapter
{
    private final AlbumView albumView;
    private final List<Album> albums = new ArrayList<>();
    /**
     * Parallel to albums: index i holds the cover image id of albums.get(i).
     */
    private final List<Long> coverImageIds = new ArrayList<>();

    public AlbumAdapter(Context context, AlbumView albumView)
    {
        super(context);
        this.albumView = albumView;
    }

    @Override
    public void refresh()
    {
        // Only a weak reference reaches the task, so a dropped adapter can be collected while the
        // load still runs.
        load(new WeakReference<>(this));
    }

    @SuppressLint("StaticFieldLeak")
    private static void load(final WeakReference<AlbumAdapter> adapterRef)
    {
        new AsyncTask<Void, Void, List<Album>>()
        {
            // Filled in the background in the same order as the returned albums, then copied on
            // the main thread.
            private final List<Long> covers = new ArrayList<>();

            @Override
            protected List<Album> doInBackground(Void... voids)
            {
                final AlbumDao albumDao = DatabaseManager.getProjectStore();
                final ImageDatabase imageDatabase = DatabaseHolder.getImageDatabase();
                final List<Album> albums = new ArrayList<>(albumDao.getAlbums(true));
                // Inserted at index 0 after the query, so "all photos" always comes first.
                albums.add(0, albumDao.getAllPhotosAlbum());
                for (Album album : albums)
                {
                    // Maps the cover file id to an image id; the value goes straight to the
                    // thumbnail loader.
                    covers.add(imageDatabase.findImageId(album.getCoverFileId()));
                }
                return albums;
            }

            @Override
            protected void onPostExecute(List<Album> result)
            {
                final AlbumAdapter adapter = adapterRef.get();
                if (adapter == null)
                {
                    // The adapter was collected while loading, so the result is dropped.
                    return;
                }
                // Both lists are replaced in one main-thread step before the notify, so no view
                // ever sees them out of step.
                adapter.albums.clear();
                adapter.albums.addAll(result);
                adapter.coverImageIds.clear();
                adapter.coverImageIds.addAll(covers);
                adapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getCount()
    {
        return albums.size();
    }

    @Override
    public Album getItem(int position)
    {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return albums.get(position).id;
    }

    @Override
    protected long getThumbnailImageId(int position)
    {
        // Read by the base adapter to pick the thumbnail of the cell at this position.
        return coverImageIds.get(position);
    }

    @Override
    protected CharSequence getLabel(int position)
    {
        final Album album = albums.get(position);
        // Example: an album named Camera with 12 photos gives "Camera (12)".
        return album.getName() + " (" + album.count + ")";
    }

    /**
     * The cover photo of an album shown in the grid, or -1 when it is not listed.
     */
    public long getCoverImageId(long albumId)
    {
        // A linear search by album id; -1 also covers calls made before the first load has
        // arrived.
        for (int i = 0; i < albums.size(); ++i)
        {
            if (albums.get(i).id == albumId)
            {
                return coverImageIds.get(i);
            }
        }
        return -1;
    }
}
