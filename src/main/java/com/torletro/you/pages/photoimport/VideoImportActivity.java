/*
 * Runs the video import flow: onCreate requests storage permission, and on grant a background task
 * loads the device's videos and opens the grid for the first one, or shows a blocking dialog and
 * finishes when there are none. One fragment container switches between the album list and a video
 * grid, with back going from grid to list and from list to closing. Thumbnails are cached
 * statically by video id for VideoAdapter and evicted on destroy.
 */
package com.torletro.you.pages.photoimport;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialogs.AlertDialog;

import com.torletro.you.BaseFragmentActivity;
import com.torletro.you.LayoutRes;
import com.torletro.you.StringIds2;
import com.torletro.you.ViewIds;
import com.torletro.you.pages.photoimport.VideoAlbumListFragment.OnVideoSelectedListener;
import com.torletro.you.utility.Permission.PermissionHelper;
import com.pf.common.cache.LruBitmapCache;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.SingleObservers;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import io.reactivex.Single;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class VideoImportActivity extends BaseFragmentActivity {

    private static final String TAG = VideoImportActivity.class.getSimpleName();

    private static final int containerId = ViewIds.fragmentContainer;

    /**
     * An AsyncTask instance can execute only once, so this field limits the load to one run per
     * activity.
     */
    private final LoadVideosTask loadTask = new LoadVideosTask(this);

    private ImportFragment currentFragment;
    private ArrayList<VideoItem> videoItems;
    private TextView titleView;
    /**
     * Static, so cached thumbnails are shared across adapter and activity instances until
     * onDestroy evicts them all.
     */
    private static final LruBitmapCache<String> thumbnailCache = new LruBitmapCache<>(16384, TAG);

    /**
     * Holds the activity weakly so a running load does not keep a destroyed activity alive; both
     * phases skip their work once it has been collected.
     */
    private static class LoadVideosTask extends AsyncTask<Void, Integer, ArrayList<VideoItem>> {
        WeakReference<VideoImportActivity> activityRef;

        @Override
        protected ArrayList<VideoItem> doInBackground(Void... voids) {
            VideoImportActivity activity = activityRef.get();
            ArrayList<VideoItem> videos = new ArrayList<>();
            if (activity != null) {
                VideoMediaLoader loader = new VideoMediaLoader(activity);
                try {
                    // A SecurityException is logged and leaves the list empty, which onPostExecute
                    // then treats as having no videos.
                    loader.loadVideos(videos);
                } catch (SecurityException e) {
                    Log.d(TAG, "Need to request permission first.");
                }
            }
            return videos;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> videoItems) {
            super.onPostExecute(videoItems);
            VideoImportActivity activity = activityRef.get();
            if (activity != null) {
                activity.setVideoItems(videoItems);
                // The first loaded item opens directly in the grid; the album list appears only
                // after back is pressed.
                if (!videoItems.isEmpty()) {
                    activity.showVideoGrid(videoItems.get(0));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.StyledBuilder(activity);
                    builder.setPositiveButton(StringIds2.u_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    });
                    builder.setMessage(StringIds2.u_no_local_videos);
                    // Not cancelable, so OK, which finishes the activity, is the only way out.
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        }

        private LoadVideosTask(VideoImportActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Starts from the launch intent's extras so they reach each fragment alongside the added
     * entry, falling back to an empty bundle.
     */
    private Bundle getExtrasOrEmpty() {
        Bundle bundle = getIntent().getExtras();
        return bundle != null ? bundle : new Bundle();
    }

    private void setVideoItems(ArrayList<VideoItem> videoItems) {
        this.videoItems = videoItems;
    }

    private void setTitleText(String text) {
        this.titleView.setText(text);
    }

    public OnVideoSelectedListener createAlbumSelectListener() {
        return new OnVideoSelectedListener() {
            @Override
            public void onVideoSelected(VideoItem videoItem) {
                showVideoGrid(videoItem);
            }
        };
    }

    private void showAlbumList() {
        setTitleText(getString(StringIds2.u_album));

        this.currentFragment = new VideoAlbumListFragment();

        Bundle bundle = getExtrasOrEmpty();
        bundle.putSerializable("AlbumListFragment.albums", videoItems);
        this.currentFragment.setArguments(bundle);

        switchFragment(this.currentFragment.getFragmentName());
    }

    /**
     * Used both for the first item after loading and for taps in the album list.
     */
    private void showVideoGrid(VideoItem videoItem) {
        // Change the tile to the album name
        setTitleText(videoItem.getDisplayName());

        Bundle bundle = getExtrasOrEmpty();
        bundle.putSerializable("VideoGridFragment.album", videoItem);
        this.currentFragment = new VideoGridFragment();
        this.currentFragment.setArguments(bundle);

        switchFragment(this.currentFragment.getFragmentName());
    }

    private void switchFragment(String fragmentName) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace leaves a single fragment in the container; commitAllowingStateLoss lets the
        // switch happen even after state was saved, e.g. when onPostExecute runs while the
        // activity is in the background.
        transaction.replace(containerId, this.currentFragment, fragmentName);
        transaction.commitAllowingStateLoss();
    }

    private void requestStoragePermission() {
        PermissionRequest.Builder builder = PermissionHelper.createPermissionDialog(this, StringIds2.u_permission_storage_fail_toast);
        builder.setPermissions(ImmutableList.of(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        builder.enableFinish();

        final PermissionRequest request = builder.build();
        Single
                .fromObservable(request.requestObservable())
                .subscribe(SingleObservers.singleObserver(new PermissionRequest.PermissionCallback(request) {
                    @Override
                    public void onGranted() {
                        // Loading starts only from this grant callback, on the thread pool
                        // executor rather than the default serial one.
                        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }));
    }

    private void handleBack() {
        if (this.currentFragment instanceof VideoGridFragment) {
            showAlbumList();
        } else {
            finish();
        }
    }

    private void initViews() {
        this.titleView = findViewById(ViewIds.txt_title);
        findViewById(ViewIds.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1 with RESULT_OK and a data URI is handled; any other result leaves
        // the activity open.
        if (requestCode == 1
                && resultCode == RESULT_OK && intent.getData() != null) {
            Uri uri = intent.getData();

            Intent resultIntent = new Intent();
            resultIntent.putExtra("import_video",
                    new VideoMediaLoader(this).getImportVideo(uri));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    static Bitmap getCachedThumbnail(VideoItem video) {
        // The key is the video id as decimal text, the same form loadThumbnail writes, so a stored
        // thumbnail is found here.
        String key = video.getVideoId() + "";
        return thumbnailCache.get(key);
    }

    static Single<Optional<Bitmap>> loadThumbnail(final VideoMediaLoader loader, final VideoItem video) {
        final String key = video.getVideoId() + "";
        // Lazy: the loader call runs on the io scheduler only once subscribed, then the result
        // moves to the main thread, where a present bitmap is cached before being passed on; a
        // null thumbnail becomes absent and is not cached.
        return Single.fromCallable(new Callable<Optional<Bitmap>>() {
            @Override
            public Optional<Bitmap> call() throws Exception {
                Bitmap thumbnail = loader.getThumbnail(video.getVideoId());
                return thumbnail != null ? Optional.of(thumbnail) : Optional.absent();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(new io.reactivex.functions.Function<Optional<Bitmap>, Optional<Bitmap>>() {
                    @Override
                    public Optional<Bitmap> apply(Optional<Bitmap> thumbnail) {
                        if (thumbnail.isPresent()) {
                            thumbnailCache.put(key, thumbnail.get());
                        }
                        return thumbnail;
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.u_activity_video_import);
        requestStoragePermission();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(false) lets a running load finish in the background but keeps onPostExecute from
        // running; the shared cache is emptied because it outlives the activity.
        this.loadTask.cancel(false);
        thumbnailCache.evictAll();
    }

}
