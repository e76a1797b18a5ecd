/*
 * ViewPager for native ad pages that sizes its height to its tallest page. Before its children are
 * removed, it destroys the native ad views held by its adapter. The height is recomputed on every
 * measure pass, and removal requires the adapter to be a NativeAdPagerAdapter.
 */
package com.renvivel.ycf.widgetpool;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.renvivel.ycf.R;
import com.renvivel.ycf.utility.ad.NativeAdPagerAdapter;

import java.util.List;

public class AdsViewPager extends ViewPager {

    public AdsViewPager(Context context) {
        super(context);
    }

    public AdsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured with unlimited height to get its natural height, whatever
            // height spec the parent passed in.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) height = h;
        }

        // For example, pages 120 and 200 px tall with 8 px of top and bottom padding give an exact
        // height of 216.
        int measuredHeight = height + getPaddingTop() + getPaddingBottom();
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public void removeAllViews() {
        if (getAdapter() != null) {
            // The cast throws if another adapter type is set. Each returned ad view is searched
            // for both native ad containers, and each one found is destroyed.
            List<View> views = ((NativeAdPagerAdapter) getAdapter()).getAdViews();
            if (views != null) {
                for (View rootView : views) {
                    if (rootView.findViewById(R.id.google_contentView) != null) {
                        ((NativeContentAdView) rootView.findViewById(R.id.google_contentView)).destroy();
                    }
                    if (rootView.findViewById(R.id.google_installView) != null) {
                        ((NativeAppInstallAdView) rootView.findViewById(R.id.google_installView)).destroy();
                    }
                }
            }
        }

        super.removeAllViews();
    }
}
