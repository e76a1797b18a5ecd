/*
 * Read side of a download: the current progress, plus a Single that completes with the result.
 */
package com.pf.common.network;

import com.pf.common.network.DownloadEvent.DownloadResult;

import io.reactivex.Single;

public interface DownloadSource {

    double getProgress();
    Single<DownloadResult> observe();
}
