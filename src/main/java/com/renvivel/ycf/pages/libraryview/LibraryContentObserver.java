package com.renvivel.ycf.pages.libraryview;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.renvivel.ycf.pages.libraryview.photopage.PhotoAdapter;

import java.lang.ref.WeakReference;

/**
 * Watches the media store while the library is shown: a change reloads the grid on screen. It is
 * switched off while another screen of the app edits the library.
 */
public class LibraryContentObserver extends ContentObserver
{
    private final WeakReference<LibraryViewActivity> activityRef;
    private volatile boolean enabled = true;

    private LibraryContentObserver(LibraryViewActivity activity)
    {
        super(new Handler(Looper.getMainLooper()));
        activityRef = new WeakReference<>(activity);
    }

    public static LibraryContentObserver create(LibraryViewActivity activity)
    {
        return new LibraryContentObserver(activity);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        final LibraryViewActivity activity = activityRef.get();
        if (!enabled || activity == null || activity.isFinishing())
        {
            return;
        }
        activity.albumView.refresh();
        if (activity.currentGrid == activity.photoView)
        {
            ((PhotoAdapter) activity.photoView.getAdapter()).refresh();
        }
    }
}
