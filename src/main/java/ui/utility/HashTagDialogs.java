/*
 * Shows a dialog that cannot be cancelled and displays a hashtag; whenever the dialog is
 * dismissed, it copies the hashtag to the clipboard and then runs onDismiss.
 */
package ui.utility;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.pf.common.AppContext;
import com.pf.common.R;

import app.dialogs.AlertDialog;

public class HashTagDialogs {
    public static void showHashTagDialog(AlertDialog.StyledBuilder builder,
                                         final String hashTag,
                                         @ColorInt int hashTagTextColor,
                                         final Runnable onDismiss) {

        builder.setTheme(R.layout.pf_alert_dialog_ig_copy_tag);
        final AlertDialog mHashTagDialog = builder.create();
        mHashTagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Newlines are removed before copying, so a hashtag of "#a", a newline and "#b" is
                // copied as "#a#b", while the dialog still shows the line break.
                String hashTagInstagramCopied = hashTag.replace("\n", "");
                ((ClipboardManager) AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, hashTagInstagramCopied));
                onDismiss.run();
            }
        });

        TextView tv = (TextView) mHashTagDialog.findViewById(R.id.ig_hash_tag_text);
        tv.setText(hashTag);

        // Zero keeps the layout's text color, so fully transparent black cannot be requested.
        if (hashTagTextColor != 0) {
            tv.setTextColor(hashTagTextColor);
        }

        // The back key and touches outside the dialog do not close it.
        mHashTagDialog.setCancelable(false);
        mHashTagDialog.show();
    }
}
