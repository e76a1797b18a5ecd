/*
 * Shows the photo albums passed in the fragment arguments and reports a tapped album to the host
 * PhotoImportActivity. onAttach reads the list and builds the adapter, so arguments must be set
 * before the fragment is attached; onCreateView then binds that adapter to the inflated ListView
 * and forwards taps to the listener.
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

public class PhotoAlbumListFragment extends ImportFragment {
    private static final String TAG = PhotoAlbumListFragment.class.getSimpleName();

    public interface OnImageSelectedListener {
        void onImageSelected(ImageItem imageItem);
    }

    private OnImageSelectedListener listener;
    private AlbumListAdapter adapter;
    private ArrayList<ImageItem> albums;
    private ListView listView;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host must be a PhotoImportActivity, or the cast throws ClassCastException.
        this.listener = ((PhotoImportActivity)context).createAlbumSelectListener();

        Bundle bundle = getArguments();
        // Without arguments both the album list and the adapter stay null.
        if (bundle != null) {
            this.albums = (ArrayList)bundle.getSerializable("AlbumListFragment.albums");
            this.adapter = new AlbumListAdapter(context, LayoutRes.u_album_list, this.albums, this.listView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.u_fragment_album_list, parent, false);
        listView = (ListView)view;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter displays, so it maps straight to the
                // tapped album.
                listener.onImageSelected(albums.get(position));
            }
        });
        return view;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
