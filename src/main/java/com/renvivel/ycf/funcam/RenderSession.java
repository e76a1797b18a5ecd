package com.renvivel.ycf.funcam;

import com.renvivel.ycf.venus.VenusEngine;
import com.torletro.clgpuimage.CLMakeupLiveFilter;

/**
 * What an attached sticker template renders into: the live makeup filter, the Venus engine that
 * decodes and tracks, and the lock that guards filter updates against the GL thread.
 */
final class RenderSession {
    final CLMakeupLiveFilter liveFilter;
    final VenusEngine venus;
    final Object filterLock = new Object();
    final int maxFaceCount;

    RenderSession(CLMakeupLiveFilter liveFilter, VenusEngine venus, int maxFaceCount) {
        this.liveFilter = liveFilter;
        this.venus = venus;
        this.maxFaceCount = maxFaceCount;
    }
}
