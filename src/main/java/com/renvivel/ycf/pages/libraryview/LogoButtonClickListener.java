package com.renvivel.ycf.pages.libraryview;

import android.view.View;

/**
 * The logo of the library's title bar leaves the library for the screen it came from.
 */
final class LogoButtonClickListener implements View.OnClickListener
{
    private final LibraryViewActivity activity;

    LogoButtonClickListener(LibraryViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.goBack();
    }
}
