package com.renvivel.ycf.kernelctrl.panel;

import android.app.Activity;

import com.renvivel.ycf.Globals;

import java.lang.ref.WeakReference;

/**
 * Keeps the panel page (BasePanelFragment) that the edit view shows now, weakly, so a destroyed
 * page is not kept alive; a page registers itself when it is created and resumed.
 */
public final class PanelController {
    private WeakReference<BasePanelFragment> page = null;

    /** A new registration replaces the previous one. */
    public void register(BasePanelFragment page) {
        this.page = new WeakReference<>(page);
    }

    /**
     * The page is gone: the registration is dropped, and a busy cursor that the page showed on the
     * activity while it loaded is taken down (the page may go before it has loaded).
     */
    public void onPanelDestroyed(Activity activity) {
        page = null;
        if (activity != null) {
            Globals.getInstance().getDialogUtils().hideFromContext(activity);
        }
    }
}
