package com.renvivel.ycf.pages.moreview;

import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

import java.util.List;

/**
 * Base of the "more" pages' sticker sources: each asks the app's template server, through the
 * network manager, for the list of stickers it offers.
 */
public abstract class MoreViewBase
{
    protected final NetworkManager networkManager;

    protected MoreViewBase(NetworkManager networkManager)
    {
        this.networkManager = networkManager;
    }

    /**
     * The stickers of this source, in the order they are offered.
     */
    public abstract ListenableFuture<List<FunSticker>> fetchStickers();
}
