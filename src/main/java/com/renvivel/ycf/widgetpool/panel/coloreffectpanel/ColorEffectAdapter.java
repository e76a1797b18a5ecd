/*
 * Adapter for a color effect grid that flattens several effect tabs into one position range. Each
 * added TabItem contributes count consecutive positions, and getTabItemAt and getPositionForTab
 * convert between a global position and a tab plus an index within it. getView uses that pair to
 * ask the provider for the thumbnail, name, download state and new state. It decodes thumbnails
 * into a cache shared by every instance, and a single selected position drives each item's checked
 * state.
 */
package com.renvivel.ycf.widgetpool.panel.coloreffectpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.common.ColorEffectItemView;

import java.io.BufferedInputStream;
import java.io.IOException;

public class ColorEffectAdapter extends ArrayAdapter<ColorEffectAdapter.TabItem> {

    /**
     * Stays -1 until setSelectedPosition is called, so no item shows as checked at first.
     */
    private int selectedPosition = -1;
    public boolean enabled = true;
    private ColorEffectProvider provider;
    private Context context;
    /**
     * Static, so entries outlive any one adapter. LruCache counts entries by default, so at most
     * 30 thumbnails are kept, keyed by file path.
     */
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(30);

    public static enum EffectTabData {
        Portrait(0, "COLOR_EFFECT_TAB_PROTRAIT_SELECTION_KEY_V2"),
        Scenery(1, "COLOR_EFFECT_TAB_SCENERY_SELECTION_KEY_V2"),
        Food(2, "COLOR_EFFECT_TAB_FOOD_SELECTION_KEY_V2"),
        Artistic(3, "COLOR_EFFECT_TAB_ARTISTIC_SELECTION_KEY_V2"),
        Advance(4, "COLOR_EFFECT_TAB_ADVANCE_SELECTION_KEY");

        public final int index;
        public final String prefKey;

        private EffectTabData(int index, String prefNameKey) {
            this.index = index;
            this.prefKey = prefNameKey;
        }
    }

    public static class TabItem {
        public final EffectTabData tab;
        public final int count;

        public TabItem(EffectTabData tab, int count) {
            this.tab = tab;
            this.count = count;
        }
    }

    public ColorEffectAdapter(Context context, ColorEffectProvider provider) {
        super(context, 0);
        this.context = context;
        this.provider = provider;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < super.getCount(); ++i) {
            TabItem item = super.getItem(i);
            count += item.count;
        }
        return count;
    }

    public Pair<TabItem, Integer> getTabItemAt(int position) {
        if (position < 0) return null;
        TabItem item = null;
        for (int i = 0; i < super.getCount(); ++i) {
            item = super.getItem(i);
            // Skips whole tabs while subtracting their counts. With counts 5, 3 and 4, position 6
            // yields the second tab and index 1, while position 12 runs past every tab and yields
            // null.
            if (position >= item.count) {
                position -= item.count;
                item = null;
                continue;
            }
            break;
        }
        return (item == null) ? null : new Pair<TabItem, Integer>(item, position);
    }

    public int getPositionForTab(int tabIndex, int positionInCurrentTab) {
        int positionInTotal = 0;
        for (int i = 0; i < super.getCount(); ++i) {
            TabItem item = super.getItem(i);
            // Matches the tab's own index field, not its place in the adapter. With counts 5, 3
            // and 4, tab index 1 and local position 2 give 5 + 2 = 7. If no tab matches, the sum
            // of all counts is returned.
            if (item.tab.index == tabIndex) {
                positionInTotal += positionInCurrentTab;
                break;
            }
            positionInTotal += item.count;
        }
        return positionInTotal;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ColorEffectItemView resultView = (ColorEffectItemView) view;
        if (resultView == null) {
            resultView = new ColorEffectItemView(context);
        }
        Pair<TabItem, Integer> itemPair = getTabItemAt(position);
        if (itemPair != null && itemPair.first != null && itemPair.second != null) {
            EffectTabData tab = itemPair.first.tab;
            int positionInCurrentTab = itemPair.second;
            String filePath = provider.getThumbnailPath(tab.index, positionInCurrentTab);

            Bitmap bitmap = bitmapCache.get(filePath);
            // A cached bitmap that has been recycled is treated as missing and decoded again.
            if (bitmap == null || bitmap.isRecycled()) {

                BufferedInputStream in = null;
                try {
                    if (filePath.indexOf("assets://") == 0) {
                        String assetPath = filePath.substring("assets://".length());
                        in = new BufferedInputStream(context.getAssets().open(assetPath));
                        bitmap = BitmapFactory.decodeStream(in);
                    } else {
                        bitmap = BitmapFactory.decodeFile(filePath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }

                // Failed decodes are not cached, so they are retried on the next bind, and
                // meanwhile the view gets a null image.
                if (bitmap != null) {
                    bitmapCache.put(filePath, bitmap);
                }
            }
            // The untagged slot holds the index within the tab, and the layout-keyed slot holds
            // the global position.
            resultView.setTag(Integer.valueOf(positionInCurrentTab));
            resultView.setTag(R.layout.camera_effect_grid_item, position);
            resultView.setImage(bitmap);
        	// The download icon shows only when the item needs a download and is not already
        	// downloading.
        	if (provider.isDownloading(tab.index, positionInCurrentTab)) {
                resultView.setDownloadIconVisibility(View.GONE);
            } else {
                if (provider.needsDownload(tab.index, positionInCurrentTab)){
                    resultView.setDownloadIconVisibility(View.VISIBLE);
                	resultView.setDownloadProgress(null);
                }
                else {
                    resultView.setDownloadIconVisibility(View.GONE);
                    resultView.setDownloadProgress(null);
                }
        	}

        	if (provider.isNew(tab.index, positionInCurrentTab)) {
            	resultView.setNewIconVisibility(View.VISIBLE);
            } else {
            	resultView.setNewIconVisibility(View.GONE);
            }
            boolean checked = selectedPosition == position;
            resultView.setName(provider.getName(tab.index, positionInCurrentTab, false));
            resultView.setChecked(checked);
        } else {
            // Positions past the last tab return null instead of a view.
            resultView = null;
        }
        return resultView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Out-of-range values fall back to 0, so passing -1 selects the first item rather than
        // clearing the selection.
        if (position > -1 && position < getCount()) {
            selectedPosition = position;
        } else {
            selectedPosition = 0;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // The same flag applies to every position.
        return enabled;
    }

    public void clearBitmapCache() {
        bitmapCache.evictAll();
    }
}
