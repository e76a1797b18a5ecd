package com.renvivel.ycf;

/**
 * Dialog callbacks of the frame panel; the dismiss callback is StyledDialogFragment's.
 */
public final class DialogCallbacks {
    private DialogCallbacks() {
    }

    /**
     * Runs onDismissed when the dialog it is set on is dismissed.
     */
    public abstract static class DismissCallback extends StyledDialogFragment.DismissCallback {
    }
}
