/*
 * Starts the camera activity, whose class Globals.getFunCamActivityClass supplies, from the
 * library activity whenever the button is clicked.
 */
package com.renvivel.ycf.pages.libraryview;

import android.content.Intent;
import android.view.View;

import com.renvivel.ycf.Globals;

/**
 * Camera button of the library: opens the camera.
 */
final class CameraButtonClickListener implements View.OnClickListener
{
    private final LibraryViewActivity activity;

    CameraButtonClickListener(LibraryViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.startActivity(new Intent(activity, Globals.getFunCamActivityClass()));
    }
}
