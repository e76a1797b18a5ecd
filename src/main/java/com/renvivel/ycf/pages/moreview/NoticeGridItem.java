/*
 * A notice row that inflates notice_grid_item into itself, keeps references to its date, version
 * and feature texts, its new icon and two arrow images, and offers a setter for each. Both
 * constructors run initView, so every setter can be called right after construction.
 */
package com.renvivel.ycf.pages.moreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivel.ycf.R;

public class NoticeGridItem extends RelativeLayout {
    protected final Context context;
    private View newIconView;
    private TextView dateText;
    private TextView versionText;
    private TextView featureText;
    private ImageView arrowUpView;
    private ImageView arrowDownView;

    public NoticeGridItem(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Inflating into this view attaches the row's children; the fields are looked up once here and
     * never looked up again.
     */
    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.notice_grid_item, this);
        newIconView = inflatedView.findViewById(R.id.NoticeItemNewIcon);
        arrowUpView = (ImageView) inflatedView.findViewById(R.id.NoticeItemArrowUp);
        arrowDownView = (ImageView) inflatedView.findViewById(R.id.NoticeItemArrowDown);
        dateText = (TextView) inflatedView.findViewById(R.id.NoticeItemDate);
        versionText = (TextView) inflatedView.findViewById(R.id.NoticeItemVersion);
        featureText = (TextView) inflatedView.findViewById(R.id.NoticeItemFeature);
    }

    /**
     * Each arrow method shows one arrow and hides the other, so exactly one is visible after
     * either call.
     */
    public void showArrowDown() {
        arrowUpView.setVisibility(View.GONE);
        arrowDownView.setVisibility(View.VISIBLE);
    }

    public void showArrowUp() {
        arrowUpView.setVisibility(View.VISIBLE);
        arrowDownView.setVisibility(View.GONE);
    }

    public void setDate(String date) {
        dateText.setText(date);
    }

    public void setFeature(String feature) {
        featureText.setText(feature);
    }

    /**
     * Takes a View visibility constant, as ExtrasItemView's method of the same name does.
     */
    public void setNewIconVisibility(int visibility) {
        newIconView.setVisibility(visibility);
    }

    public void setVersion(String version) {
        versionText.setText(version);
    }


    /**
     * Unlike the one-argument constructor this passes attrs and defStyle to the superclass, but
     * initView reads neither.
     */
    public NoticeGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();

    }
}
