package com.torletro.beautycircle.model.network;

import com.torletro.beautycircle.controller.activity.MainActivity;
import com.pf.common.utility.PromisedTask;

/**
 * The end of a sign-out the server asked for: the main screen (whose account pages were already
 * dropped) shows the discovery page again.
 */
class ForceLogoutCallback extends PromisedTask<Void, Void, Void> {
    private final MainActivity activity;

    ForceLogoutCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void run(Void ignore) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.prepareForceLogout();
                }
            }
        });
        return null;
    }
}
