/*
 * Plain holder grouping one sticker panel's grid, header, pager, tab and empty views with its
 * adapter and page listener.
 */
package com.torletro.you.sticker;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.renvivel.ycf.widgetpool.clhorizontalgridview.HorizontalGridView;

class StickerPanelHolder {
    HorizontalGridView stickerGrid;

    View headerView;

    ViewPager viewPager;

    View tabView;

    View emptyView;

    StickerAdapter stickerAdapter;

    ViewPager.OnPageChangeListener pageChangeListener;
}
