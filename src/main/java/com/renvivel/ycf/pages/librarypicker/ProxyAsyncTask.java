/*
 * Gives every task of this kind its own DecodeCanceller, made with the task, for subclasses to
 * pass to decode calls.
 */
package com.renvivel.ycf.pages.librarypicker;

import android.os.AsyncTask;

import com.torletro.youcammakeup.jniproxy.DecodeCanceller;

/**
 * An AsyncTask that holds one DecodeCanceller.
 */
abstract class ProxyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    final DecodeCanceller decodeCanceller = new DecodeCanceller();
}
