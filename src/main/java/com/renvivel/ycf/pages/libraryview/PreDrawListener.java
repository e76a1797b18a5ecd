package com.renvivel.ycf.pages.libraryview;

import android.view.ViewTreeObserver;

/**
 * Plays the album grid's "zoom out from giant" animation right before it is drawn again.
 */
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    private final LibraryViewActivity activity;

    PreDrawListener(LibraryViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw()
    {
        activity.albumView.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.albumView.startAnimation(activity.zoomOutFromGiantAnimation);
        return true;
    }
}
