package com.renvivel.ycf.pages.libraryview;

import android.view.ViewTreeObserver;

/**
 * Waits for the first layout of the grid: then the row count fits its height and the grid shown
 * last is restored.
 */
final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    private final LibraryViewActivity activity;

    LayoutReadyListener(LibraryViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout()
    {
        final ContentGridView grid = activity.currentGrid;
        grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.updateColumnCount(grid.getWidth(), grid.getHeight());
        activity.restoreCurrentView();
    }
}
