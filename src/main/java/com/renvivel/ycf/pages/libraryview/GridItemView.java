/*
 * Stacks three children in a FrameLayout: a center-cropped thumbnail filling the cell, a one-line
 * label on a translucent dark strip at the bottom, and a translucent tint over the whole cell. The
 * tint is added last so it draws on top and serves as the check mark. Checkable state lives in the
 * checked field, and the tint's visibility follows it.
 */
package com.renvivel.ycf.pages.libraryview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One cell of the library grids: the thumbnail, an optional label (album name and count) and the
 * check mark shown in selection mode. Its tag is the cell's ItemViewTag.
 */
public class GridItemView extends FrameLayout implements Checkable
{
    private final ImageView imageView;
    private final TextView labelView;
    private final View checkView;
    /**
     * The visible state is kept in step with this field only through setChecked.
     */
    private boolean checked;

    public GridItemView(Context context)
    {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        labelView = new TextView(context);
        labelView.setBackgroundColor(0x99000000);
        labelView.setTextColor(0xFFFFFFFF);
        labelView.setSingleLine(true);
        labelView.setVisibility(GONE);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        checkView = new View(context);
        // Added after the image and label so it covers both when shown.
        checkView.setBackgroundColor(0x662196F3);
        checkView.setVisibility(GONE);
        addView(checkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setThumbnail(Bitmap bitmap)
    {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * A null label hides it.
     */
    public void setLabel(CharSequence label)
    {
        labelView.setText(label);
        // The text is set before the null test, so a null label also clears the old text.
        labelView.setVisibility(label == null ? GONE : VISIBLE);
    }

    @Override
    public void setChecked(boolean checked)
    {
        this.checked = checked;
        // Checked shows the overlay; unchecked removes it from layout with GONE.
        checkView.setVisibility(checked ? VISIBLE : GONE);
    }

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    @Override
    public void toggle()
    {
        setChecked(!checked);
    }
}
