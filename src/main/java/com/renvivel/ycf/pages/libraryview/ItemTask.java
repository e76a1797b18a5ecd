package com.renvivel.ycf.pages.libraryview;

import android.os.AsyncTask;

/**
 * The background task of one grid item (its thumbnail load). cancel() stops it, interrupting the
 * work in flight.
 */
public abstract class ItemTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
    public void cancel()
    {
        cancel(true);
    }
}
