package com.renvivel.ycf.kernelctrl.panel;

import android.app.Fragment;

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
}
