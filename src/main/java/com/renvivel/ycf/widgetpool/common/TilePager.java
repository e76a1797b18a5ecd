/*
 * Shows pages of tiles in a ViewPager, each page a GridLayout built on demand from the TileItem
 * list stored under its index in tileGroups. Each tile is inflated from its item's own layout and
 * bound to the item's icon and title. It is also wired to its click listener and a shared press
 * animation, and tagged with the item. The item's TileItemListener hears when its tile is bound
 * and when its page is destroyed, and clearTiles releases every item. The clickable and
 * press-state helpers reach only the pages the ViewPager currently holds as children.
 */
package com.renvivel.ycf.widgetpool.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout;
import com.google.common.base.Joiner;
import com.renvivel.ycf.R;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class TilePager extends FrameLayout {
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private TilePagerAdapter pagerAdapter = new TilePagerAdapter();
    /**
     * Keys are page indices in insertion order. The adapter and clearTiles look lists up by
     * position, so the keys are meant to run 0, 1, 2 and on.
     */
    private LinkedHashMap<Integer, ArrayList<TileItem>> tileGroups = new LinkedHashMap<>();
    private int pageCount = 0;

    public TilePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        View content = FrameLayout.inflate(getContext(), R.layout.view_tile_pager, this);
        viewPager = (ViewPager) content.findViewById(R.id.view_pager);

        // Inflate a sample tile page and read its column count
        GridLayout tilePage = (GridLayout) inflater.inflate(R.layout.view_tile_item_list_page, viewPager, false);
        tilePage.getColumnCount();

        viewPager.setAdapter(pagerAdapter);
    }

    private void bindTile(View tile, TileItem tileData) {
        ImageView iconView = (ImageView) tile.findViewById(R.id.native_ad_icon);
        if (iconView != null) {
            // Resource id 0 means no icon, so the layout's own image is left in place.
            if (tileData.iconRes != 0) {
                iconView.setImageResource(tileData.iconRes);
            }
        }

        TextView titleView = (TextView) tile.findViewById(R.id.native_ad_title);
        if (titleView != null && tileData.title != null) {
            titleView.setText(tileData.title);
            // The title view also carries the item as its tag, in addition to the tile root tagged
            // in createPage.
            titleView.setTag(tileData);
        }
    }

    private View createPage(ViewGroup container, ArrayList<TileItem> tiles) {
        // Initialize the tile page
        GridLayout tilePage = (GridLayout) inflater.inflate(R.layout.view_tile_item_list_page, container, false);
        // A null list yields an empty page.
        if (tiles != null) {
            // Inflate each tile from its layout and bind it
            for (TileItem tileData : tiles) {
                View tile = inflater.inflate(tileData.layoutRes, container, false);
                // Each tile layout needs a tileContainer of this type, since the cast and the
                // calls below have no null check.
                ObservableRelativeLayout tileContainer = (ObservableRelativeLayout) tile.findViewById(R.id.tileContainer);
                tileContainer.setOnPressStateChangeListener(pressListener);
                tileContainer.setPressed(false);
                tileContainer.setOnClickListener(tileData.clickListener);
                bindTile(tile, tileData);
                // The tag lets destroyItem find the item again to report recycling.
                tile.setTag(tileData);
                if (tileData.listener != null) {
                    // Called after binding and before the tile joins the page.
                    tileData.listener.onItemBound(tile);
                }
                tilePage.addView(tile);
            }
        }

        // The page view itself is returned as the key object, and isViewFromObject matches it by
        // equality.
        container.addView(tilePage);
        return tilePage;
    }

    public void clearTiles() {
        if (tileGroups != null) {
            for (int pageIndex = 0; pageIndex < tileGroups.size(); pageIndex++) {
                // Expects a list under every index from 0 to size - 1. A gap makes get return
                // null, and this loop then throws.
                for (TileItem tileData : tileGroups.get(pageIndex)) {
                    // Drops the item's callbacks before the lists are emptied.
                    tileData.release();
                }
                tileGroups.get(pageIndex).clear();
            }
            tileGroups.clear();
        }
    }

    //
    // Interface for setting
    //

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    // Re-attaches the press listener to every tile and clears its pressed state.
    public void refreshPressState() {
        int pageCount = viewPager.getChildCount();
        for (int i = 0; i < pageCount; i++) {
            GridLayout tilePage = (GridLayout) viewPager.getChildAt(i);
            int childCount = tilePage.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View tile = tilePage.getChildAt(j);
                if (tile == null) {
                    continue;
                }
                View tileContainerView = tile.findViewById(R.id.tileContainer);
                if (tileContainerView == null) {
                    continue;
                }
                if (tileContainerView instanceof ObservableRelativeLayout) {
                    ObservableRelativeLayout container = (ObservableRelativeLayout) tileContainerView;
                    container.setOnPressStateChangeListener(pressListener);
                }
                tile.setPressed(false);
            }
        }
    }

    public void setButtonsClickable(boolean isClickable) {
        // Only pages the ViewPager currently holds are changed. Pages it instantiates later go
        // through createPage, where setOnClickListener makes them clickable again.
        int pageCount = viewPager.getChildCount();
        for (int i = 0; i < pageCount; i++) {
            GridLayout tilePage = (GridLayout) viewPager.getChildAt(i);
            int childCount = tilePage.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View tile = tilePage.getChildAt(j);
                if (tile == null) {
                    continue;
                }
                View tileContainerView = tile.findViewById(R.id.tileContainer);
                if (tileContainerView == null) {
                    continue;
                }
                tileContainerView.setClickable(isClickable);
            }
        }
    }

    //
    // Listeners
    //

    private class TilePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Logs the position of each page being built.
            Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(position)));
            return createPage(container, tileGroups.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(view.hashCode(), ":", obj.hashCode())));
            return view.equals(obj);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and recreate every page on
            // notifyDataSetChanged, so the pages follow tileGroups.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d("BC_LOG", Joiner.on("").useForNull("null").join(Arrays.asList(position)));
            // Only GridLayout pages get recycle callbacks, but any View object is removed from the
            // container.
            if (object instanceof View) {
                if (object instanceof GridLayout) {
                    GridLayout tilePage = (GridLayout) object;
                    int childCount = tilePage.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View tile = tilePage.getChildAt(j);
                        if (tile == null) {
                            continue;
                        }
                        TileItem tileData = (TileItem) tile.getTag();
                        if (tileData == null) {
                            continue;
                        }
                        if (tileData.listener != null) {
                            // Paired with onItemBound in createPage and called once for each
                            // tagged tile of the destroyed page.
                            tileData.listener.onItemRecycled(tile);
                        }
                    }
                }
                container.removeView((View) object);
            }
        }
    }

    private final ObservableRelativeLayout.OnPressStateChangeListener pressListener = new ObservableRelativeLayout.OnPressStateChangeListener() {
        @Override
        public void onPressStateChanged(ObservableRelativeLayout v, boolean pressed) {
            // Pressed tiles grow to 110 percent and return to full size on release, each change
            // taking 100 ms.
            float scale = pressed ? 1.1f : 1.0f;
            v.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
        }
    };

    public static class TileItem {
        public int iconRes;
        public int layoutRes;
        public String title;
        public OnClickListener clickListener;
        public TileItemListener listener;

        /**
         * Clears only the two callbacks; the icon, layout and title stay set.
         */
        public void release() {
            clickListener = null;
            listener = null;
        }
    }

    public interface TileItemListener {
        void onItemBound(View item);

        void onItemRecycled(View item);
    }
}
