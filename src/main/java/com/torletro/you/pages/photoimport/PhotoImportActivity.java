/*
 * Runs a photo import: after the storage permission callback a worker task reads every image from
 * the media store, groups them into albums by bucket and shows the newest album's grid. Grids and
 * the album list swap in one container. Picks from every grid go into a static list shared with
 * the grids, matched by media id and guarded by the class lock. The done button copies that list
 * to SelectedImages. Both lists are static, so they outlive the activity and are cleared in
 * onCreate.
 */
package com.torletro.you.pages.photoimport;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.dialogs.AlertDialog;

import com.torletro.you.BaseFragmentActivity;
import com.torletro.you.LayoutRes;
import com.torletro.you.R;
import com.torletro.you.StringIds2;
import com.torletro.you.utility.Permission.PermissionHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Picks photos from the device: once storage permission is granted the photo albums are read, the
 * first album's grid is shown (back from a grid shows the album list), and the done button hands
 * the picked photos over through SelectedImages with RESULT_OK. The intent extra "limitSelection"
 * allows one photo only. The number of picked photos is kept here for the grids.
 */
public class PhotoImportActivity extends BaseFragmentActivity {
    private static final String TAG = PhotoImportActivity.class.getSimpleName();

    /**
     * Columns read by read(): BUCKET_ID groups photos into albums, DATA is the file path and
     * ORIENTATION may be missing.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.ORIENTATION
    };
    /**
     * Newest first; loadAlbums relies on this so that the first row of a bucket is its newest
     * photo.
     */
    private static final String ORDER = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

    /** The photos picked in the running import, across albums. */
    private static final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Set only through setSelectedCount and cleared in onCreate; select() does not change it.
     */
    private static int selectedCount;

    private ImportFragment currentFragment;
    private ArrayList<ImageItem> albums = new ArrayList<>();
    private TextView titleView;
    private LoadAlbumsTask loadTask;

    public static int getSelectedCount() {
        return selectedCount;
    }

    public static void setSelectedCount(int count) {
        selectedCount = count;
    }

    /**
     * Matches by media id, not by object, because each grid load makes new ImageItem objects for
     * the same photos.
     */
    static synchronized boolean isSelected(ImageItem image) {
        for (ImageItem item : selectedImages) {
            if (item.getMediaId() == image.getMediaId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every entry with the same media id is removed first, so picking a photo twice keeps one
     * entry and unpicking removes all of them.
     */
    private static synchronized void select(ImageItem image, boolean selected) {
        for (Iterator<ImageItem> it = selectedImages.iterator(); it.hasNext(); ) {
            if (it.next().getMediaId() == image.getMediaId()) {
                it.remove();
            }
        }
        if (selected) {
            selectedImages.add(image);
        }
    }

    // ---- media store ---------------------------------------------------------------------------

    private static String string(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // getColumnIndex gives -1 for a column the cursor lacks; the value is then null rather
        // than an exception.
        return index >= 0 ? c.getString(index) : null;
    }

    /**
     * The source is a content URI built from the row id. The name is the album's name for an album
     * item and the file's name for a photo. Count starts at 0, and orientation is -1 when the
     * column is missing or null.
     */
    private static ImageItem read(Cursor c, boolean asAlbum) {
        long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        String name = asAlbum ? string(c, MediaStore.Images.Media.BUCKET_DISPLAY_NAME) : string(c, MediaStore.Images.Media.DISPLAY_NAME);
        int orientationIndex = c.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        int orientation = orientationIndex >= 0 && !c.isNull(orientationIndex) ? c.getInt(orientationIndex) : -1;
        return new ImageItem(string(c, MediaStore.Images.Media.BUCKET_ID), id, string(c, MediaStore.Images.Media.DATA),
                uri.toString(), name, 0, orientation, null);
    }

    /** Adds one item per photo album (newest photo as cover, count of photos), newest album first. */
    static void loadAlbums(Context context, ArrayList<ImageItem> albums) {
        // Insertion order is kept, so albums come out in the order of their newest photo. For
        // example, rows in buckets A, B, A give albums A then B, with counts 2 and 1.
        Map<String, ImageItem> byBucket = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        // The query may return null, which the loop checks; try-with-resources skips closing a
        // null cursor.
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, ORDER)) {
            while (c != null && c.moveToNext()) {
                String bucket = string(c, MediaStore.Images.Media.BUCKET_ID);
                // The first row seen for a bucket becomes its cover, and its count starts at 0 so
                // the next line counts that row too.
                if (!byBucket.containsKey(bucket)) {
                    byBucket.put(bucket, read(c, true));
                    counts.put(bucket, 0);
                }
                counts.put(bucket, counts.get(bucket) + 1);
            }
        }
        for (Map.Entry<String, ImageItem> entry : byBucket.entrySet()) {
            ImageItem cover = entry.getValue();
            // The cover is copied with the bucket's count; getFilePath falls back to the source
            // URI when the path is empty.
            albums.add(new ImageItem(cover.getAlbumId(), cover.getMediaId(), cover.getFilePath(), cover.getImageSource(),
                    cover.getName(), counts.get(entry.getKey()), cover.getOrientation(), null));
        }
    }

    /** Adds the photos of one album, newest first. */
    static void loadImages(Context context, String albumId, ArrayList<ImageItem> images) {
        // The album id is bound as a selection argument, not written into the SQL.
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{albumId}, ORDER)) {
            while (c != null && c.moveToNext()) {
                images.add(read(c, false));
            }
        }
    }

    private static class LoadAlbumsTask extends AsyncTask<Void, Void, ArrayList<ImageItem>> {
        /**
         * A weak reference lets a closed activity be collected while the query runs; the task then
         * loads nothing and onPostExecute stops.
         */
        private final WeakReference<PhotoImportActivity> activityRef;

        LoadAlbumsTask(PhotoImportActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<ImageItem> doInBackground(Void... voids) {
            ArrayList<ImageItem> albums = new ArrayList<>();
            PhotoImportActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    loadAlbums(activity, albums);
                } catch (SecurityException e) {
                    android.util.Log.d(TAG, "Need to request permission first.");
                }
            }
            return albums;
        }

        @Override
        protected void onPostExecute(ArrayList<ImageItem> albums) {
            final PhotoImportActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.albums = albums;
            if (!albums.isEmpty()) {
                // The first album is the one holding the newest photo.
                activity.showPhotoGrid(albums.get(0));
            } else {
                AlertDialog.Builder builder = new AlertDialog.StyledBuilder(activity);
                builder.setPositiveButton(StringIds2.u_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
                builder.setMessage(StringIds2.u_no_local_photos);
                // Not cancelable, so OK, which finishes the activity, is the only way out.
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    // ---- pages ---------------------------------------------------------------------------------

    public PhotoAlbumListFragment.OnImageSelectedListener createAlbumSelectListener() {
        return new PhotoAlbumListFragment.OnImageSelectedListener() {
            @Override
            public void onImageSelected(ImageItem imageItem) {
                showPhotoGrid(imageItem);
            }
        };
    }

    PhotoGridFragment.SelectionListener createSelectionListener() {
        return new PhotoGridFragment.SelectionListener() {
            @Override
            public void onSelected(ImageItem imageItem) {
                select(imageItem, true);
            }

            @Override
            public void onDeselected(ImageItem imageItem) {
                select(imageItem, false);
            }
        };
    }

    private Bundle getExtrasOrEmpty() {
        Bundle bundle = getIntent().getExtras();
        // The fragments get the intent extras as their arguments, which is how "limitSelection"
        // reaches the grid.
        return bundle != null ? bundle : new Bundle();
    }

    private void showAlbumList() {
        titleView.setText(getString(StringIds2.u_album));
        currentFragment = new PhotoAlbumListFragment();
        Bundle bundle = getExtrasOrEmpty();
        bundle.putSerializable("AlbumListFragment.albums", albums);
        currentFragment.setArguments(bundle);
        switchFragment();
    }

    private void showPhotoGrid(ImageItem album) {
        titleView.setText(album.getName());
        currentFragment = new PhotoGridFragment();
        Bundle bundle = getExtrasOrEmpty();
        bundle.putSerializable("PhotoGridFragment.album", album);
        currentFragment.setArguments(bundle);
        switchFragment();
    }

    private void switchFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, currentFragment, currentFragment.getFragmentName());
        // This may run from onPostExecute after the activity saved its state, where commit() would
        // throw; a transaction lost that way is not restored.
        transaction.commitAllowingStateLoss();
    }

    private void handleBack() {
        // From a grid, back goes to the album list; from the list, or before any page is shown, it
        // closes.
        if (currentFragment instanceof PhotoGridFragment) {
            showAlbumList();
        } else {
            finish();
        }
    }

    /** Hands the picked photos over and closes; with none picked it closes without a result. */
    private void finishWithSelection() {
        synchronized (PhotoImportActivity.class) {
            if (!selectedImages.isEmpty()) {
                // A copy is handed over, so clearing the static list in the next import's onCreate
                // does not change it.
                SelectedImages.getInstance().setImages(new ArrayList<>(selectedImages));
                setResult(RESULT_OK);
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.u_activity_photo_import);
        synchronized (PhotoImportActivity.class) {
            // The picks and count are static and outlive an earlier import, so each new import
            // starts empty.
            selectedImages.clear();
            selectedCount = 0;
        }
        titleView = findViewById(R.id.txt_title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        // Albums load only after the helper runs this callback; until then loadTask stays null,
        // which onDestroy checks.
        PermissionHelper.showStoragePermissionDialog(this, new Runnable() {
            @Override
            public void run() {
                loadTask = new LoadAlbumsTask(PhotoImportActivity.this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // cancel(false) does not interrupt the query, but onPostExecute no longer runs, so no
            // page or dialog appears on a destroyed activity.
            loadTask.cancel(false);
        }
    }
}
