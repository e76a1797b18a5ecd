/*
 * Gives each task subclass its own DecodeCanceller, made with the task, to hand to native decodes.
 */
package com.renvivel.ycf.pages.librarypicker;

import android.os.AsyncTask;

import com.torletro.youcammakeup.jniproxy.DecodeCanceller;

abstract class NativeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    final DecodeCanceller decodeCanceller = new DecodeCanceller();

}
