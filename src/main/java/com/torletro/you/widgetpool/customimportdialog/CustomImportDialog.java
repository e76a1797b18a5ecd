/*
 * A progress dialog for imports that shows a title, an image, a horizontal progress bar and a
 * cancel button, all looked up from one layout in the constructor. Touching outside the dialog and
 * pressing back both leave it open. The cancel button goes through closeAndNotify, which calls the
 * registered DismissListener before dismissing. Callers fill the dialog through setTitleText,
 * setImagePath, setProgressVisible and setProgress.
 */
package com.torletro.you.widgetpool.customimportdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.you.LayoutRes;
import com.torletro.you.ViewIds;
import com.torletro.you.utility.LoadImageUtils;

public class CustomImportDialog extends Dialog implements View.OnClickListener {
    private Context context = null;
    private TextView titleView = null;
    private ImageView imageView = null;
    private TextView cancelButton = null;
    private DismissListener dismissListener = null;
    private ProgressBar progressBar = null;

    public interface DismissListener{
        public void onDismiss();
    }

    public CustomImportDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

        super.setContentView(LayoutRes.u_custom_import_dialog);
        this.imageView = (ImageView) findViewById(ViewIds.importImage);
        this.titleView = (TextView) findViewById(ViewIds.dialogCustomTitle);
        this.cancelButton = (TextView) findViewById(ViewIds.btnCancel);
        // A separate listener field handles cancel, so the class's own onClick does not receive
        // these clicks.
        this.cancelButton.setOnClickListener(this.cancelClickListener);

        this.progressBar = (ProgressBar) this.findViewById(ViewIds.progressbarHorizontal);

        this.setCanceledOnTouchOutside(false);
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeAndNotify();
        }
    };


    /**
     * The listener runs before dismiss(), while the dialog is still showing.
     */
    public void closeAndNotify() {
        if(null != this.dismissListener) {
            this.dismissListener.onDismiss();
        }
        this.dismiss();
    }

    /**
     * A null or empty path, or a missing image view, leaves the current image unchanged.
     */
    public void setImagePath(final String imagePath) {
        if(null == imagePath ||
                null == this.context ||
                null == imageView ||
                imagePath.isEmpty()) return;

        LoadImageUtils.loadImage(imagePath, imageView);
    }

    public void setProgressVisible(boolean visible){
           if (visible){
               progressBar.setVisibility(View.VISIBLE);
           } else {
               progressBar.setVisibility(View.GONE);
           }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Empty on purpose, so the back key does not close the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Progress is applied only while the bar is VISIBLE, so values sent while it is GONE are
     * dropped.
     */
    public void setProgress(int progress) {
        if(null != this.progressBar && this.progressBar.getVisibility() == View.VISIBLE)
        this.progressBar.setProgress(progress);
    }

    /**
     * A null title leaves the current text in place.
     */
    public void setTitleText(final String title) {
        if(null == title) return;

        this.titleView.setText(title);
    }
}
