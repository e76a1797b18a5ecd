package com.renvivel.ycf.pages.libraryview;

import android.view.View;

/**
 * Back button of the library: from the photo grid back to the album grid.
 */
final class BackButtonClickListener implements View.OnClickListener
{
    private final LibraryViewActivity activity;

    BackButtonClickListener(LibraryViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if (activity.currentGrid == activity.photoView)
        {
            activity.showAlbumView();
        }
    }
}
