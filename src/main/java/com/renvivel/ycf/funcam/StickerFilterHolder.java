/*
 * Keeps the current sticker template for one makeup live filter and passes template queries and
 * sticker data through to it. setTemplate detaches the old template's session before attaching the
 * new template to a fresh RenderSession built from the filter, the engine and its sticker count.
 * release detaches the current template without replacing it.
 */
package com.renvivel.ycf.funcam;

import android.content.Context;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLStickerLiveFilter;
import com.renvivel.ycf.venus.VenusEngine;

import java.util.List;

final class StickerFilterHolder {

    final VenusEngine venusConfig = VenusEngine.getInstance();
    /**
     * Read once when the holder is built and reused for every session it creates.
     */
    final int stickerCount = venusConfig.getStickerCount();

    final CLMakeupLiveFilter filter;
    final Object owner;

    /**
     * Starts as EMPTY so the getters work before any setTemplate; volatile so a swap is seen by
     * other threads that read it.
     */
    private volatile FunStickerTemplate stickerTemplate = FunStickerTemplate.EMPTY;

    private StickerFilterHolder(Context context, CLMakeupLiveFilter filter, Object owner) {
        context.getApplicationContext();
        this.filter = filter;
        this.owner = owner;
    }

    static StickerFilterHolder create(Context context, CLMakeupLiveFilter filter, Object owner) {
        return new StickerFilterHolder(context, filter, owner);
    }

    FunStickerTemplate getTemplate() {
        return stickerTemplate;
    }

    boolean[] getStickerFlags() {
        return stickerTemplate.getFaceFlags();
    }

    boolean isTemplateReady() {
        return stickerTemplate.isAttached();
    }

    void setStickerData(List<CLStickerLiveFilter.StickerData> dataList) {
        stickerTemplate.applyStickerData(dataList);
    }

    void setTemplate(FunStickerTemplate t) {
        // The outgoing template lets go of its session before the new one gets its own.
        stickerTemplate.detachSession();
        stickerTemplate = t;
        stickerTemplate.attachSession(new RenderSession(filter, venusConfig, stickerCount));
    }

    void release() {
        stickerTemplate.detachSession();
    }
}
