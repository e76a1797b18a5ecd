package com.torletro.you.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Makes the chat module's dialogs: a plain alert builder, and a dialog without a title bar whose
 * content the caller sets (e.g. the avatar options). Cancelable by touching outside.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context).setCancelable(true);
    }

    public static Dialog createDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
