/*
 * Supplies 12000 horoscope header fragments and scales each page's header as it slides. The scale
 * shrinks by 0.6 per page of offset from the center and is clamped at zero, so a page one step
 * away draws at 0.4 and one past about 1.67 steps vanishes. Only position 6000, the midpoint, is
 * created with full alpha; every other page starts at 0.4.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.view.widgetpool.common.HoroscopeHeaderFragment;
import com.torletro.beautycircle.view.widgetpool.common.HoroscopeHeaderLinearLayout;

public class HoroscopeFragmentPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter implements ViewPager.PageTransformer {

    private Activity activity;

    public HoroscopeFragmentPagerAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public void transformPage(View page, float position) {
        HoroscopeHeaderLinearLayout headerView = page.findViewById(R.id.bc_horo_header_zoom);
        float scale = position > 0 ? 1.0f - 0.6f * position : 1.0f + 0.6f * position;
        if (scale < 0) {
            scale = 0.0f;
        }
        headerView.setScaleBoth(scale);
    }

    @Override
    public Fragment getItem(int position) {
        float alpha = position == 6000 ? 1.0f : 0.4f;
        return HoroscopeHeaderFragment.newInstance(activity, position, alpha);
    }

    @Override
    public int getCount() {
        return 12000;
    }
}
