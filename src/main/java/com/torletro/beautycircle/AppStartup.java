package com.torletro.beautycircle;

import com.torletro.beautycircle.service.CloudAlbumService;
import com.pf.common.utility.Log;

/**
 * The startup steps of the feed library, run once when BeautyCircle is first made: the server
 * mode saved by the developer page comes back into force and a cloud album backup the user
 * turned on starts watching the network again.
 */
final class AppStartup {

    private AppStartup() {
    }

    static void init() {
        BeautyCircle.setServerMode(BeautyCircle.getSavedServerMode());
        if (CloudAlbumService.isBackupEnabled()) {
            BeautyCircle.getInstance().getAlbumState().registerNetworkReceiver();
        }
        Log.d("BcLib", "startup: server " + BeautyCircle.getServerMode());
    }
}
