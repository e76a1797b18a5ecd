package com.renvivel.ycf;

/**
 * Small listener types shared by the edit panels.
 */
public final class Callbacks {
    private Callbacks() {
    }

    /**
     * Told when an edit-mode dialog (such as the delete-mode touch mask) goes away.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
