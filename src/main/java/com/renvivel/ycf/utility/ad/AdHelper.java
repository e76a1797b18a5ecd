package com.renvivel.ycf.utility.ad;

import android.app.Activity;
import android.os.Handler;

import com.lanroRel.PFADInitParam;

/**
 * Keeps one native ad placement loaded for a page: loading builds the placement's adapter from
 * the cached server ad config and starts or resumes its load. When new server ad config arrives,
 * the page's handler gets a message, on which the page loads again.
 */
public class AdHelper {
    /** Message sent to the handler when the ad should be loaded again. */
    public static final int MSG_RELOAD = 1;

    private final AdViewHolder holder;
    private Handler handler;

    /** The placement pages use by default: the native ad of the leave (back key) dialog. */
    public static PFADInitParam defaultAdConfig() {
        return AdConfigFactory.createBackKeyParams();
    }

    public AdHelper(Activity activity, PFADInitParam config) {
        holder = new AdViewHolder(config);
        holder.setAdCallback(new AdConfigFactory.AdCallback() {
            @Override
            public void onReady() {
                final Handler h = handler;
                if (h != null) {
                    h.sendEmptyMessage(MSG_RELOAD);
                }
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Builds the adapter for the current ad config and starts (or restarts) its load. */
    public void loadAd(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        holder.reloadAd();
        holder.updateAdVisibility();
    }

    /** Drops the handler and the placement's adapter; no message is sent after this. */
    public void release() {
        handler = null;
        holder.destroy();
    }
}
