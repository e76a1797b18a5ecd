/*
 * ListView of album rows. setup attaches an AlbumAdapter and a throttled click listener that opens
 * the clicked album in the library fragment. refreshAlbums asks the adapter to reload its list in
 * the background.
 */
package com.renvivel.ycf.pages.librarypicker.albumpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvivel.ycf.pages.librarypicker.LibraryViewFragment;
import com.pf.common.utility.ClickThrottler2;

import java.lang.ref.WeakReference;

/**
 * ListView that displays the library album items.
 */
public class AlbumView extends ListView
{
    private LibraryViewFragment libraryFragment;
    private AlbumAdapter adapter;

    public AlbumView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup(context);
    }

    public AlbumView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setup(context);
    }

    public void setup(Context context)
    {
    	// In the layout editor preview, no adapter or listener is attached.
    	if(isInEditMode())	return;

        libraryFragment = (LibraryViewFragment)getParent();
        adapter = new AlbumAdapter(context);
        setAdapter(adapter);

        // The context must implement ClickThrottler2.Throttleable, or this cast throws. The
        // listener is wrapped in its throttler's default item-click throttling.
        setOnItemClickListener(((ClickThrottler2.Throttleable) context).getThrottler().throttleItemClickDefault(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                AlbumItem albumItem = adapter.getItem(position);
                if (albumItem != null)
                {
                	long albumId = albumItem.getAlbumId();
                	// The album id, not the row position, is what the fragment receives.
                	libraryFragment.openAlbum(albumId);
                }
            }
        }));
    }

    public void refreshAlbums()
    {
        // Only a weak reference is handed over, so a load still running does not keep the adapter
        // alive.
        AlbumAdapter.loadAlbums(new WeakReference<>(adapter));
    }

    /**
     * Replaces the fragment that the click listener opens albums in.
     */
    public void setLibraryViewFragment(LibraryViewFragment libraryFragment)
    {
        this.libraryFragment = libraryFragment;
    }
}
