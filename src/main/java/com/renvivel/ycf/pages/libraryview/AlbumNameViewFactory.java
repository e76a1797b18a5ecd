package com.renvivel.ycf.pages.libraryview;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * Makes the title views of the album-name switcher; the one made last is the activity's title
 * text, whose paint the title is ellipsized with.
 */
final class AlbumNameViewFactory implements ViewSwitcher.ViewFactory
{
    private final LibraryViewActivity activity;

    AlbumNameViewFactory(LibraryViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public View makeView()
    {
        final TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setTextColor(0xFF212121);
        textView.setTextSize(18);
        activity.titleText = textView;
        return textView;
    }
}
