/*
 * Shows the loaded videos as a list and reports a tapped entry to the host VideoImportActivity.
 * onAttach reads the list from the arguments, builds a VideoAdapter and takes the selection
 * listener from the host; onCreateView binds that adapter to the inflated ListView and forwards
 * taps by position.
 */
package com.torletro.you.pages.photoimport;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torletro.you.LayoutRes;

import java.util.ArrayList;

public class VideoAlbumListFragment extends ImportFragment {
    private static final String TAG = VideoAlbumListFragment.class.getSimpleName();

    public interface OnVideoSelectedListener {
        void onVideoSelected(VideoItem videoItem);
    }

    private OnVideoSelectedListener listener;
    private VideoAdapter adapter;
    private ArrayList<VideoItem> videos;
    private ListView listView;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host must be a VideoImportActivity; its listener opens the grid for the tapped
        // video.
        this.listener = ((VideoImportActivity)context).createAlbumSelectListener();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the one VideoImportActivity.showAlbumList writes; without
            // arguments the list and adapter stay null.
            this.videos = (ArrayList)bundle.getSerializable("AlbumListFragment.albums");
            this.adapter = new VideoAdapter(context, LayoutRes.u_album_list, this.videos);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.u_fragment_album_list, parent, false);
        listView = (ListView)view;
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onVideoSelected(videos.get(position));
            }
        });
        return view;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
