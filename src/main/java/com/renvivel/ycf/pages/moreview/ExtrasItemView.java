/*
 * An item view that takes its title, image and title color from styled XML attributes and shows
 * them in the view_item_extras layout, with a new icon whose visibility is set separately. Both
 * constructors read the attributes into fields and then call initView, which inflates the layout
 * into this view and fills its title and image.
 */
package com.renvivel.ycf.pages.moreview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivel.ycf.ExtrasStyleables;
import com.renvivel.ycf.R;

public class ExtrasItemView extends RelativeLayout {

    protected final Context context;
    protected Drawable image;
    protected String title;
    protected ColorStateList textColor;
    protected TextView titleView;
    protected ImageView imageView;
    protected ImageView newIconView;

    public ExtrasItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index within ExtrasItemViewArgs: 0 is the image, 1 the title, 3
        // the text color; the array is recycled only after initView has run.
        TypedArray a = context.obtainStyledAttributes(attrs, ExtrasStyleables.ExtrasItemViewArgs);
        title = a.getString(1);
        a.getInteger(2, 1);
        image = a.getDrawable(0);
        textColor = a.getColorStateList(3);
        this.context = context;
        initView();
        a.recycle();
    }

    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.view_item_extras, this);
        // In the layout editor the children are found by tag instead of by id; otherwise both
        // branches fill the views the same way.
        if (isInEditMode()) {
            titleView = ((TextView) inflatedView.findViewWithTag("extrasItemName"));
            imageView = ((ImageView) inflatedView.findViewWithTag("extrasItemImage"));
            newIconView = ((ImageView) inflatedView.findViewWithTag("extrasItemNewIcon"));
            titleView.setText(title);
            // With no color attribute the title keeps the color set in the layout.
            if (textColor != null) {
                titleView.setTextColor(textColor);
            }
            imageView.setImageDrawable(image);
        } else {
            titleView = (TextView) inflatedView.findViewById(R.id.extrasItemName);
            imageView = (ImageView) inflatedView.findViewById(R.id.extrasItemImage);
            newIconView = ((ImageView) inflatedView.findViewById(R.id.extrasItemNewIcon));
            titleView.setText(title);
            if (textColor != null) {
                titleView.setTextColor(textColor);
            }
            imageView.setImageDrawable(image);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setNewIconVisibility(int visibility) {
        newIconView.setVisibility(visibility);
    }

    /**
     * Reads the same attributes as the two-argument constructor; defStyle is only passed on to the
     * superclass.
     */
    public ExtrasItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, ExtrasStyleables.ExtrasItemViewArgs);
        title = a.getString(1);
        a.getInteger(2, 1);
        image = a.getDrawable(0);
        textColor = a.getColorStateList(3);
        this.context = context;
        initView();
        a.recycle();
    }

}
