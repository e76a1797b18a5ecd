/*
 * Album grid of the library view: it plugs an AlbumAdapter into the shared grid base, opens an
 * album when one is tapped outside selection mode, and expands the checked albums into the ids of
 * the images they hold.
 */
package com.renvivel.ycf.pages.libraryview.albumpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvivel.ycf.DatabaseHolder;
import com.renvivel.ycf.database.ImageDatabase;
import com.renvivel.ycf.pages.libraryview.ContentGridView;
import com.renvivel.ycf.widgetpool.clhorizontalgridview.AdapterView;

import java.util.ArrayList;

public class AlbumView extends ContentGridView {
    private AlbumAdapter adapter;

    public AlbumView(Context context) {
        super(context);
        initView(context);
    }

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AlbumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);

        derivedType = DerivedType.AlbumView;

        // The same adapter is kept here for album-specific calls and handed to the base class
        // through contentAdapter and setAdapter.
        adapter = new AlbumAdapter(context, this);
        contentAdapter = adapter;
        setAdapter(adapter);
    }

    public void refresh() {
        adapter.refresh();
    }

    @Override
    protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        logMessage("onItemClick(), item clicked: " + Integer.toString(position));
        super.onItemClick(parent, view, position, id);

        // outside selection mode, clicking an album opens it
        if (!inSelectionMode)
            getLibraryViewActivity().openAlbum(id);
    }

    @Override
    public long[] getCheckedIds() {
        // The adapter maps checked grid positions to album ids.
        return adapter.getItemIds(getCheckedItemPositions());
    }

    @Override
    public long[] getCheckedImageIds() {
        final ImageDatabase database = DatabaseHolder.getImageDatabase();

        // Example: checked albums holding images 4,7 and 9 give the arrays [4,7] and [9], which
        // are joined in checked order into [4,7,9]; with no checked albums the result is an empty
        // array.
        final long[] checkedIds = getCheckedIds();
        final ArrayList all = new ArrayList<>();
        for (long id : checkedIds) {
            all.add(database.queryImageIds(id));
        }

        return com.google.common.primitives.Longs.concat((long[][]) all.toArray(new long[all.size()][]));
    }
}
