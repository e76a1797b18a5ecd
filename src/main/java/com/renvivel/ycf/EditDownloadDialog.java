package com.renvivel.ycf;

/**
 * The edit (delete-mode) dialog over a panel of downloaded items, shown through
 * DialogUtils2.showEditDialog; its callback is StyledDialogFragment's dismiss callback.
 */
public final class EditDownloadDialog {
    private EditDownloadDialog() {
    }

    /**
     * Runs onDismissed when the edit dialog is dismissed.
     */
    public abstract static class DismissCallback extends StyledDialogFragment.DismissCallback {
    }
}
