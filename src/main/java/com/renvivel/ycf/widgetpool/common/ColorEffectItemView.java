/*
 * Holds one colour effect entry built from the camera_effect_grid_item layout: a thumbnail, a
 * name, a download icon, a new badge, a progress bar and a selection frame. Callers set each part
 * through its setter, and the Checkable methods show or hide the frame and mark the name selected.
 */
package com.renvivel.ycf.widgetpool.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivel.ycf.R;

/**
 * One item of the colour effect panel: the effect's thumbnail and name, a download icon, a
 * "new" badge and a download progress. A checked item shows its selection frame.
 */
public class ColorEffectItemView extends RelativeLayout implements Checkable {

    private final ImageView imageView;
    private final TextView nameView;
    private final View downloadIcon;
    private final View newIcon;
    private final ProgressBar progressBar;
    private final View checkedFrame;
    /**
     * The state that isChecked reports; setChecked keeps it in step with the frame.
     */
    private boolean checked;

    public ColorEffectItemView(Context context) {
        super(context);
        // Inflates the layout into this view, so the findViewById calls below search its children.
        inflate(context, R.layout.camera_effect_grid_item, this);
        imageView = (ImageView) findViewById(R.id.colorEffectItemImage);
        nameView = (TextView) findViewById(R.id.colorEffectItemName);
        downloadIcon = findViewById(R.id.colorEffectItemDownloadIcon);
        newIcon = findViewById(R.id.colorEffectItemNewIcon);
        progressBar = (ProgressBar) findViewById(R.id.colorEffectItemProgress);
        checkedFrame = findViewById(R.id.colorEffectItemCheckedFrame);
        // Starts unchecked, with no progress shown.
        setChecked(false);
        setDownloadProgress(null);
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setDownloadIconVisibility(int visibility) {
        downloadIcon.setVisibility(visibility);
    }

    public void setNewIconVisibility(int visibility) {
        newIcon.setVisibility(visibility);
    }

    /** The download progress in percent; null hides the progress. */
    public void setDownloadProgress(Integer percent) {
        if (percent == null) {
            // GONE frees the bar's space in the layout.
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // A ProgressBar's default maximum is 100, so percent maps directly; a value of 40
            // fills 40 percent.
            progressBar.setProgress(percent);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // INVISIBLE keeps the frame's space, so checking an item does not shift the layout.
        checkedFrame.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        // The selected state lets a state-based text style on the name follow the check.
        nameView.setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the frame and the name update too.
        setChecked(!checked);
    }
}
