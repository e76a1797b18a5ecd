/*
 * Lists the videos of one album, which is read from the fragment arguments as a VideoItem.
 * onAttach starts LoadVideosTask on the thread pool and shows a progress dialog; the task loads
 * the videos through VideoMediaLoader in the background, and onPostExecute installs a
 * VideoGridAdapter and dismisses the dialog. onCreateView inflates the grid and reattaches the
 * adapter if loading has already finished. Tapping a video longer than ten minutes shows a
 * message; tapping any other video opens VideoPlaybackActivity. The task is cancelled in onDestroy
 * and the dialog is dismissed in onDetach.
 */
package com.torletro.you.pages.photoimport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torletro.you.LayoutRes;
import com.torletro.you.StringIds2;
import com.torletro.you.StyleIds;
import com.torletro.you.activity.VideoPlaybackActivity;
import com.torletro.you.utility.AppUtils;
import com.torletro.you.widgetpool.dialog.CustomToast;
import com.pf.common.android.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoGridFragment extends ImportFragment {
    private static final String TAG = VideoGridFragment.class.getSimpleName();

    private ProgressDialog progressDialog;
    private GridView gridView;
    private VideoGridAdapter adapter;
    private LoadVideosTask loadTask;

    /**
     * doInBackground always returns a list; it is empty if the fragment has no activity when the
     * task runs.
     */
    private class LoadVideosTask extends AsyncTask<Void, Integer, ArrayList<VideoItem>> {
        private final String albumId;

        public LoadVideosTask(String albumId) {
            this.albumId = albumId;
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(Void... params) {
            ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
            // getActivity is called from the background thread, and a detached fragment yields no
            // loader and an empty result.
            if (getActivity() != null) {
                VideoMediaLoader loader = new VideoMediaLoader(getActivity());
                loader.loadVideos(albumId, videos);
            }
            return videos;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> videos) {
            super.onPostExecute(videos);
            showVideos(videos);
            dismissProgress();
        }
    }

    private void showVideos(List<VideoItem> videos) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        // An empty result sets no adapter and leaves the grid blank, but the progress dialog is
        // still dismissed by the caller.
        if (!videos.isEmpty()) {
            adapter = new VideoGridAdapter(getActivity(), LayoutRes.u_video_list, videos);
            gridView.setAdapter(adapter);
        }
    }

    void dismissProgress() {
        // The field is cleared after dismissal, so repeated calls do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    void showProgress() {
        // The dialog is not cancelable, so only dismissProgress or onDetach closes it.
        progressDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), StyleIds.PfNonFullScreenAppTheme));
        progressDialog.setMessage(getString(StringIds2.u_loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        final Bundle args = getArguments();
        if (args != null) {
            final VideoItem album = (VideoItem) args.getSerializable("VideoGridFragment.album");
            if (album != null) {
                loadTask = new LoadVideosTask(album.getAlbumId());
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        // This runs on the main thread before the task's onPostExecute can be delivered there, so
        // the dialog exists by the time dismissProgress looks for it.
        showProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = (GridView) inflater.inflate(LayoutRes.u_fragment_photo_grid, container, false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View v, final int position, long id) {
                // Clicks can only arrive after an adapter is set on the grid, so adapter is not
                // null here.
                final VideoItem item = adapter.getItem(position);
                if (item == null || getActivity() == null) return;

                // videos longer than 10 minutes cannot be selected
                if (item.getDuration() > 600000L) {
                    // The format string receives "10" as its argument; for example, a 10 minute 1
                    // second video, 601000 ms, is rejected here.
                    final String lengthErrorMsg = String.format(
                            getActivity().getResources().getString(StringIds2.u_select_videos_too_long),
                            String.valueOf(10L));
                    // Shows the custom toast for 2000 ms when the package is set to use it, and a
                    // standard message otherwise.
                    if (PackageUtils.useCustomToast()) {
                        new CustomToast.ToastPresenter().showToast(getActivity(), lengthErrorMsg, 2000, true);
                    } else {
                        AppUtils.showMessage(getActivity(), lengthErrorMsg);
                    }
                    return;
                }
                Intent intent = new Intent(getActivity(), VideoPlaybackActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("video_playback_url", item.getFilePath());
                // The request is started from the activity, so any result goes to the activity's
                // onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(intent, 1);
            }
        });
        // When the view is recreated after loading has finished, the existing adapter is attached
        // again instead of loading the videos again.
        if (adapter != null) {
            gridView.setAdapter(adapter);
        }

        return gridView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // cancel(false) lets a running load finish its work, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so no adapter is installed.
            loadTask.cancel(false);
        }
    }

    @Override
    public void onDetach() {
        // The dialog is dismissed before the fragment leaves its activity, so its window is not
        // left open on the activity.
        dismissProgress();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws the cells on return to the fragment; thumbnails cached since the last bind
            // are then shown directly.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
