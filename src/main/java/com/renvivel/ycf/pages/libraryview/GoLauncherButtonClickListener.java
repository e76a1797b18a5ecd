package com.renvivel.ycf.pages.libraryview;

import android.view.View;

/**
 * "Home" button of the library: back to the launcher.
 */
final class GoLauncherButtonClickListener implements View.OnClickListener
{
    private final LibraryViewActivity activity;

    GoLauncherButtonClickListener(LibraryViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.openHome();
        activity.finish();
    }
}
