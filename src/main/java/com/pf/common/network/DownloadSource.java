package com.pf.common.network;

import com.pf.common.network.DownloadEvent.DownloadResult;

import h.a.p;

public interface DownloadSource {

    /**
     * DownloadUnit treats exactly 1 as complete.
     */
    double getProgress();
    p<DownloadResult> observe();
}
