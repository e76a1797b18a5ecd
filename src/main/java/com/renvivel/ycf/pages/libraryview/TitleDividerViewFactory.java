/*
 * Supplies the views of the title divider's ViewSwitcher: each call builds a new ImageView on the
 * activity's context that shows its image centred inside and scaled down, never cropped.
 */
package com.renvivel.ycf.pages.libraryview;

import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * Makes the image views of the title's divider switcher.
 */
final class TitleDividerViewFactory implements ViewSwitcher.ViewFactory
{
    private final LibraryViewActivity activity;

    TitleDividerViewFactory(LibraryViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public View makeView()
    {
        final ImageView imageView = new ImageView(activity);
        // CENTER_INSIDE only scales images down, so a divider image smaller than the view keeps
        // its size.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return imageView;
    }
}
