package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.torletro.beautycircle.BeautyCircleResourceIds;
import com.torletro.beautycircle.R;

/**
 * One page of the horoscope header pager: the icon of the sign at pager position % 12 (in the
 * order aquarius, pisces, aries, ... capricorn, like the horoscope titles), inside the zoom layout
 * the pager's transformer scales, shown with the given alpha (the centre page is opaque).
 */
public class HoroscopeHeaderFragment extends Fragment {

    private static final String ARG_POSITION = "position";
    private static final String ARG_ALPHA = "alpha";

    private static final int[] SIGN_ICONS = {
            R.drawable.bc_daily_horo_aquarius, R.drawable.bc_daily_horo_pisces, R.drawable.bc_daily_horo_aries,
            R.drawable.bc_daily_horo_taurus, R.drawable.bc_daily_horo_gemini, R.drawable.bc_daily_horo_cancer,
            R.drawable.bc_daily_horo_leo, R.drawable.bc_daily_horo_virgo, R.drawable.bc_daily_horo_libra,
            R.drawable.bc_daily_horo_scorpio, R.drawable.bc_daily_horo_sagittarius, R.drawable.bc_daily_horo_capricorn
    };

    public static HoroscopeHeaderFragment newInstance(Activity activity, int position, float alpha) {
        HoroscopeHeaderFragment fragment = new HoroscopeHeaderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putFloat(ARG_ALPHA, alpha);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bc_view_horoscope_header, container, false);
        Bundle args = getArguments();
        int position = args != null ? args.getInt(ARG_POSITION, 0) : 0;
        float alpha = args != null ? args.getFloat(ARG_ALPHA, 1f) : 1f;
        ImageView image = (ImageView) view.findViewById(BeautyCircleResourceIds.bc_horo_header_image);
        image.setImageResource(SIGN_ICONS[position % SIGN_ICONS.length]);
        view.findViewById(BeautyCircleResourceIds.bc_horo_header_zoom).setAlpha(alpha);
        return view;
    }
}
