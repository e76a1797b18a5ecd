package com.torletro.you.sticker;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import w.HorizontalGridView;

/**
 * Plain holder for one sticker panel's views, adapter and page listener.
 */
class StickerPanelHolder {
    HorizontalGridView stickerGrid;

    View headerView;

    ViewPager viewPager;

    View tabView;

    View emptyView;

    StickerAdapter stickerAdapter;

    ViewPager.j_2 pageChangeListener;
}
