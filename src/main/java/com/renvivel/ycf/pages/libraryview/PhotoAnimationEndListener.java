/*
 * Runs when the album grid's zoom animation ends and brings the photo grid in. It stores the
 * chosen photo as the selected id, makes the photo adapter reload for it, shows the photo grid
 * with the enter animation and puts the album name in the title. The start and repeat callbacks
 * are left empty.
 */
package com.renvivel.ycf.pages.libraryview;

import android.view.View;
import android.view.animation.Animation;

import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.pages.libraryview.photopage.PhotoAdapter;

/**
 * After the album grid has zoomed in, the photo grid of the selected photo's album comes in.
 */
final class PhotoAnimationEndListener implements Animation.AnimationListener
{
    private final LibraryViewActivity activity;
    private final long selectedPhotoId;
    private final String albumName;

    PhotoAnimationEndListener(LibraryViewActivity activity, long selectedPhotoId, String albumName)
    {
        this.activity = activity;
        this.selectedPhotoId = selectedPhotoId;
        this.albumName = albumName;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Must come before the notify: PhotoAdapter.notifyDataSetChanged reloads only when the
        // selected id differs from the one it last loaded for.
        StatusManager.getInstance().setSelectedId(selectedPhotoId);
        ((PhotoAdapter) activity.photoView.getAdapter()).notifyDataSetChanged();
        // The grid is shown before its enter animation starts; until the background load finishes
        // it may show the previous album's items.
        activity.photoView.setVisibility(View.VISIBLE);
        activity.photoView.startAnimation(activity.enterAnimation);
        activity.setAlbumTitle(albumName);
    }
}
