/*
 * Shows one photo at about screen size. newInstance stores the album and photo ids in the
 * arguments bundle. onCreateView inflates the layout and passes the photo id, the screen's longer
 * side and a weak reference to the image view to loadPhoto. On the thread pool, loadPhoto finds
 * the photo's record and file path in the media store, picks a power-of-two sample size from the
 * image bounds and decodes the file. It then sets the bitmap on the main thread if the view still
 * exists. The album id is stored but only read back through getAlbumId.
 */
package com.renvivel.ycf.pages.librarypicker.photozoompage;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvivel.ycf.DatabaseManager;
import com.renvivel.ycf.R;
import com.renvivel.ycf.database.DatabaseHelper2;
import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;

/**
 * Full-size preview of one photo of the picker. The photo is decoded off the main thread at about
 * the size of the screen.
 */
public class PhotoZoomFragment extends Fragment
{
    private static final String TAG = "PhotoZoomFragment";
    private static final String ARG_ALBUM_ID = "PhotoZoomFragment_ALBUM_ID";
    private static final String ARG_PHOTO_ID = "PhotoZoomFragment_PHOTO_ID";

    private ImageView imageView;

    public static PhotoZoomFragment newInstance(long albumId, long photoId)
    {
        final PhotoZoomFragment fragment = new PhotoZoomFragment();
        final Bundle args = new Bundle();
        args.putLong(ARG_ALBUM_ID, albumId);
        args.putLong(ARG_PHOTO_ID, photoId);
        fragment.setArguments(args);
        return fragment;
    }

    public long getCurrentPhotoId()
    {
        // Gives -1 both when there are no arguments and when the key is absent; loadPhoto then
        // finds no record unless the media store has an id of -1.
        return getArguments() == null ? -1 : getArguments().getLong(ARG_PHOTO_ID, -1);
    }

    public long getAlbumId()
    {
        return getArguments() == null ? -1 : getArguments().getLong(ARG_ALBUM_ID, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_photo_zoom, container, false);
        imageView = (ImageView) view.findViewById(R.id.photoZoomImage);
        // Uses the longer screen side so the decoded photo is large enough in either orientation,
        // e.g. 1080x1920 gives 1920.
        final int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        // The weak reference stops the background task from keeping the image view, and with it
        // the fragment's layout, alive after the fragment goes away.
        loadPhoto(getCurrentPhotoId(), maxSide, new WeakReference<>(imageView));
        return view;
    }

    /**
     * Static, so the anonymous task holds no hidden reference to the fragment; it reaches the view
     * only through viewRef.
     */
    @SuppressLint("StaticFieldLeak")
    private static void loadPhoto(final long photoId, final int maxSide, final WeakReference<ImageView> viewRef)
    {
        new AsyncTask<Void, Void, Bitmap>()
        {
            @Override
            protected Bitmap doInBackground(Void... voids)
            {
                final DatabaseHelper2 record = DatabaseManager.getMediaStore().queryById(photoId);
                if (record == null)
                {
                    // With no record or no path the task returns null, and the view keeps whatever
                    // the layout shows.
                    return null;
                }
                final String path = DatabaseManager.getMediaStore().getFilePath(record.getFileId());
                if (path == null)
                {
                    return null;
                }
                final BitmapFactory.Options bounds = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels; the
                // sample size is computed from those.
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bounds);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // Doubles the sample size while the next halving still keeps the long side at
                // least maxSide. For a 4000x3000 photo and maxSide 1920: 4000/2 = 2000 ≥ 1920, so
                // the size becomes 2; 4000/4 = 1000 < 1920 stops the loop, giving 2000x1500.
                while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSide)
                {
                    options.inSampleSize *= 2;
                }
                try
                {
                    return BitmapFactory.decodeFile(path, options);
                }
                catch (OutOfMemoryError e)
                {
                    // Running out of memory on a large decode is logged and ends with no image
                    // rather than a crash.
                    Log.i(TAG, "decode " + path + ": " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap)
            {
                final ImageView view = viewRef.get();
                // The view may have been collected, and a failed decode gives null; either way
                // nothing is set.
                if (view != null && bitmap != null)
                {
                    view.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
