package com.renvivel.ycf.utility.ad;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of native ad views (one inflated ad item each) for an AdsViewPager, which destroys the
 * ads of these views before it removes them.
 */
public class NativeAdPagerAdapter extends PagerAdapter {
    private final List<View> adViews;

    /** The views are copied, so later changes to the caller's list do not reach the pager. */
    public NativeAdPagerAdapter(List<View> adViews) {
        this.adViews = new ArrayList<>(adViews);
    }

    public List<View> getAdViews() {
        return adViews;
    }

    @Override
    public int getCount() {
        return adViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final View view = adViews.get(position);
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
