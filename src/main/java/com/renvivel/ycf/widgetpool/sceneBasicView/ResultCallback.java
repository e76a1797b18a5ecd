/*
 * Receives the end of a template export and posts a ResultRunnable, so the dialog is updated on
 * the main thread whatever thread calls onFinished.
 */
package com.renvivel.ycf.widgetpool.sceneBasicView;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.widgetpool.dialogs.ResultPageDialog;

class ResultCallback implements SceneBasicFragment.ApplyCallback {
    final ResultPageDialog dialog;

    ResultCallback(ResultDialogClickListener listener, ResultPageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFinished(final boolean needsSaving) {
        Globals.postToMainThread(new ResultRunnable(this, needsSaving));
    }
}
