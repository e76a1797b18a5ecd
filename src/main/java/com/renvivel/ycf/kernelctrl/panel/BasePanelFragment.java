package com.renvivel.ycf.kernelctrl.panel;

import android.app.Activity;
import android.app.Fragment;

import com.renvivel.ycf.Globals;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * A page of the edit view that shows the image for one tool panel (presets, vignette,
 * flip/rotate): the panel is handed to it, and it hands out its viewers.
 */
public abstract class BasePanelFragment extends Fragment {

    /** The tool panel that edits what this page shows. */
    public abstract void setPanel(Fragment panel);

    /** This page's viewers (weakly held); null while it has none. */
    public Collection<WeakReference<ViewerCallback>> getCallbacks() {
        return null;
    }

    /**
     * Called by the page on the UI thread once its viewer has shown the image for the first time:
     * the busy cursor shown while the page loaded is taken down.
     */
    protected void fragmentLoaded() {
        final Activity activity = getActivity();
        if (activity != null) {
            Globals.getInstance().getDialogUtils().hideFromContext(activity);
        }
    }
}
