/*
 * Shows the photo grid of one album, whose photos are loaded on a worker thread that onAttach
 * starts before the view exists. The load and the view can finish in either order: onPostExecute
 * keeps the list in loadedImages and shows it if the grid is there, and onCreateView shows
 * loadedImages if the load finished first. Each shown photo gets its picked mark from
 * PhotoImportActivity's shared picks, and the adapter reports picks back through the listener the
 * host made.
 */
package com.torletro.you.pages.photoimport;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torletro.you.LayoutRes;

import java.util.ArrayList;

/**
 * Shows the photos of one album (argument "PhotoGridFragment.album"), loaded off the main thread,
 * for picking. Each pick or unpick is told to the host PhotoImportActivity's selection listener;
 * with the argument "limitSelection" only one photo may be picked.
 */
public class PhotoGridFragment extends ImportFragment {
    private static final String TAG = PhotoGridFragment.class.getSimpleName();

    public interface SelectionListener {
        void onSelected(ImageItem imageItem);

        void onDeselected(ImageItem imageItem);
    }

    private GridView gridView;
    private PhotoGridAdapter adapter;
    private LoadImagesTask loadTask;
    private ArrayList<ImageItem> loadedImages;
    private SelectionListener selectionListener;
    private boolean limitSelection;

    /**
     * Reads the album through PhotoImportActivity.loadImages; the album id is fixed when the task
     * is made.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, ArrayList<ImageItem>> {
        private final String albumId;

        LoadImagesTask(String albumId) {
            this.albumId = albumId;
        }

        @Override
        protected ArrayList<ImageItem> doInBackground(Void... voids) {
            ArrayList<ImageItem> images = new ArrayList<>();
            Activity activity = getActivity();
            // When the fragment is already detached, no activity is there and an empty list comes
            // back, so the grid shows nothing.
            if (activity != null) {
                PhotoImportActivity.loadImages(activity, albumId, images);
            }
            return images;
        }

        @Override
        protected void onPostExecute(ArrayList<ImageItem> images) {
            loadedImages = images;
            showImages(images);
        }
    }

    private void showImages(ArrayList<ImageItem> images) {
        // The load may end before onCreateView has made the grid, or after the fragment was
        // removed; either way nothing is shown here and onCreateView picks the list up later.
        if (!isAdded() || gridView == null) {
            return;
        }
        // Photos picked earlier in this import stay picked when their album is shown again.
        for (ImageItem image : images) {
            image.setSelected(PhotoImportActivity.isSelected(image));
        }
        adapter = new PhotoGridAdapter(getActivity(), LayoutRes.u_photo_list, images, gridView);
        // The limit comes from the arguments, which PhotoImportActivity fills from its intent
        // extras.
        adapter.setLimitSelection(limitSelection);
        adapter.setSelectionListener(selectionListener);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a PhotoImportActivity, or this cast fails.
        selectionListener = ((PhotoImportActivity) activity).createSelectionListener();
        Bundle args = getArguments();
        if (args != null) {
            limitSelection = args.getBoolean("limitSelection");
            ImageItem album = (ImageItem) args.getSerializable("PhotoGridFragment.album");
            if (album != null) {
                loadTask = new LoadImagesTask(album.getAlbumId());
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = (GridView) inflater.inflate(LayoutRes.u_fragment_photo_grid, container, false);
        if (loadedImages != null) {
            showImages(loadedImages);
        }
        return gridView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // cancel(false) lets a running query finish but keeps onPostExecute from running, so a
            // gone fragment gets no grid.
            loadTask.cancel(false);
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
