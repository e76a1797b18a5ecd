/*
 * A grid cell for one overlay. It inflates its layout into itself and offers setters for the
 * thumbnail, the check mark, the download button, the progress bar and a stored overlay name.
 * OverlaysAdapter fills it in getView and reuses cells that come back as convertView, so each
 * setter overwrites whatever the cell showed before.
 */
package com.renvivel.ycf.widgetpool.panel.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvivel.ycf.R;

public class OverlayItemView extends FrameLayout {

    private ImageView imageView;
    private View checkMark;
    private View downloadButton;
    private View downloadProgressContainer;
    private ProgressBar progressBar;
    private String overlayName;

    public OverlayItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout as this FrameLayout's child, so
        // the child views are found from that layout.
        View view = inflater.inflate(
                R.layout.overlays_item, this);
        bindViews(view);
    }

    private void bindViews(View view) {
        imageView = (ImageView)view.findViewById(R.id.frameItemImage);
        checkMark = view.findViewById(R.id.frameItemCheck);
        progressBar = (ProgressBar)view.findViewById(R.id.downloadItemProgress);
        downloadButton = view.findViewById(R.id.frameItemDownloadButton);
        downloadProgressContainer = view.findViewById(R.id.downloadItemProgressContainer);
    }

    private void showDefaultImage() {
        imageView.setImageResource(R.drawable.frame_default);
    }

    public void setDownloadButtonVisible(boolean isVisible) {
        int downloadButtonVisible = isVisible ? View.VISIBLE
                : View.GONE;
        // Only the download button is null-checked; the progress bar and its container are
        // dereferenced directly.
        if(downloadButton != null) {
            downloadButton.setVisibility(downloadButtonVisible);
        }
    }

    public void setProgressVisible(boolean isVisible) {
        // GONE removes the views from layout as well as hiding them; the bar and its container
        // always change together.
        int progressVisible = isVisible ? View.VISIBLE
                : View.GONE;
        progressBar.setVisibility(progressVisible);
        downloadProgressContainer.setVisibility(progressVisible);
    }

    public int getImageHeight() {
        // Returns the height declared in the image's layout params, not its measured size, so it
        // can be a negative constant such as WRAP_CONTENT. LayoutParams here resolves to
        // FrameLayout.LayoutParams.
        return ((LayoutParams)imageView.getLayoutParams()).height;
    }

    public int getImageWidth() {
        return ((LayoutParams)imageView.getLayoutParams()).width;
    }

    public String getOverlayName() {
        return overlayName;
    }

    public void setImage(Bitmap bitmap) {

        // A null bitmap shows the default frame picture instead of leaving the previous image on a
        // reused cell.
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else {
            showDefaultImage();
        }
    }

    public void setImage(final int id) {
        imageView.setImageResource(id);
    }

    public void setImageChecked(boolean isChecked) {
        // The check is shown through the selected state of the check mark view.
        checkMark.setSelected(isChecked);
    }

    public void setOverlayName(String name) {
        this.overlayName = name;
    }

    public void setProgress(int percent) {
        // Values outside 0 to 100 are ignored and the bar is not shown. For example, 101 leaves
        // the cell unchanged, while 0 shows an empty bar.
        if (percent >= 0 && percent <= 100) {
            setProgressVisible(true);
            progressBar.setProgress(percent);
        }
    }
}
