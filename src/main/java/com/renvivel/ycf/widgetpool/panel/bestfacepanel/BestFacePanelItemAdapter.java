/*
 * Builds the item list for the best-face panel from three sources and serves it to an AdapterView.
 * The constructor fills skuItems from the SKU manager's "instant_beautify" entries, then fills
 * customItems with the sorted custom templates and the default templates; pinnedItems and
 * extraItems start empty. getEntry maps one flat position onto the four lists in a fixed order,
 * and getCount, getView and the delete listener all read through it. The delete listener removes a
 * custom template from storage and from customItems, then refreshes the view.
 */
package com.renvivel.ycf.widgetpool.panel.bestfacepanel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvivel.ycf.Globals;
import com.renvivel.ycf.database.more.sku.SkuItem;
import com.renvivel.ycf.kernelctrl.ActivityImageLoader;
import com.renvivel.ycf.kernelctrl.sku.SkuManager;
import com.renvivel.ycf.pages.librarypicker.photozoompage.kernel.ImageCache.ImageCacheParams;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFaceDataCenter.BestFaceTemplate;
import com.renvivel.ycf.widgetpool.panel.bestfacepanel.BestFaceItem.ItemData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BestFacePanelItemAdapter extends BaseAdapter {


    /**
     * Decides whether extraItems is placed before customItems (FRONT) or after it (REAR) in
     * getEntry's ordering.
     */
    public enum DeletableItemPosition {
        FRONT,
        REAR;
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    private Context context;
    /**
     * Shared image loader for the activity; the constructor gives it a memory-only cache and each
     * row loads its thumbnail through it.
     */
    private ActivityImageLoader panelController;
    protected List<ItemData> skuItems;
    protected List<ItemData> pinnedItems;
    protected List<ItemData> customItems;
    protected List<ItemData> extraItems;

    protected DeletableItemPosition itemPosition = DeletableItemPosition.FRONT;

    public boolean editMode = false;

    /**
     * Holds -1 when nothing is selected; this adapter only stores and returns it.
     */
    public int selectedIndex = -1;
    /**
     * When set, these override the thumbnail and label drawn at position 0; getView writes
     * firstItemKey each time that row is bound.
     */
    public String firstItemThumbnail = null;
    public String firstItemName = null;
    public String firstItemKey = null;

    public BestFacePanelItemAdapter(Context _context) {
        context = _context;

        skuItems = new ArrayList<>();
        pinnedItems = new ArrayList<>();
        customItems = new ArrayList<>();
        extraItems = new ArrayList<>();

        // The context is cast to Activity, so this adapter must be created with an Activity and
        // not with an application context.
        panelController = ActivityImageLoader.getInstance((Activity) context);
        ImageCacheParams config = new ImageCacheParams(context, null);
        config.useDiskCache = false;
        // Memory cache is sized at a 0.15 ratio, and disk caching is turned off above.
        config.setMemoryCacheRatio(0.150f);
        panelController.addImageCache(((Activity) context).getFragmentManager(), config);

        List<BestFaceTemplate> _customTemplates = Globals.getInstance().customTemplates;
        // Sorts the shared Globals list in place, case-insensitively by order text, so every later
        // reader of customTemplates sees this order too.
        Collections.sort(_customTemplates, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareTemplates((BestFaceTemplate) lhs, (BestFaceTemplate) rhs);
            }

            public int compareTemplates(BestFaceTemplate lhs, BestFaceTemplate rhs) {
                return lhs.getOrderText().compareToIgnoreCase(rhs.getOrderText());
            }
        });



        final SkuManager skuMgr = SkuManager.getInstance();

        for (Long skuId : skuMgr.getSkuIds("instant_beautify")) {
            SkuItem skuItem = skuMgr.getSkuItem("instant_beautify", skuId);
            // Uses the localized SKU text when there is one and falls back to the SKU item's own
            // name when the lookup returns null.
            String text = BestFaceDataCenter.LocalizedText.getLocalizedText(SkuManager.getInstance().getSkuText("instant_beautify", skuItem.getGuid()));
            if (text == null) {
                skuItems.add(new ItemData(null, skuItem.getName(), null, skuItem.getGuid(), BestFaceDataCenter.SourceType.SKU, false));
            } else {
                skuItems.add(new ItemData(null, text, null, skuItem.getGuid(), BestFaceDataCenter.SourceType.SKU, false));
            }
        }

        // Walks the sorted list from the end, so custom items appear in descending order-text
        // order; each item records its index in that sorted list as a string.
        for (int i = _customTemplates.size() - 1; i >= 0; i--) {
            BestFaceTemplate template = _customTemplates.get(i);

            customItems.add(new ItemData(template, template.getLocalizedName(), template.thumbnail, String.valueOf(i), BestFaceDataCenter.SourceType.CUSTOM, false));
        }
        // Default templates are appended after every custom item, keep their original order, and
        // are tagged DEFAULT, so the close icon never appears on them.
        for (int i = 0; i < Globals.getInstance().defaultTemplates.size(); i++) {
            BestFaceTemplate template = Globals.getInstance().defaultTemplates.get(i);

            customItems.add(new ItemData(template, template.getLocalizedName(), template.thumbnail, String.valueOf(i), BestFaceDataCenter.SourceType.DEFAULT, false));
        }


    }

    @Override
    public int getCount() {
        return skuItems.size() + pinnedItems.size() + customItems.size() + extraItems.size();
    }

    /**
     * Subtracts each list's size in turn until the index falls inside one list. For example, with
     * 1 pinned, 3 SKU, 2 extra and 4 custom items in FRONT mode, index 5 becomes 4, then 1, which
     * gives extra[1]; index 7 becomes 6, then 3, which gives custom[1].
     */
    public BestFaceItem.ItemData getEntry(int index) {
        final List<ItemData> list0 = pinnedItems;
        final List<ItemData> list1 = skuItems;
        final List<ItemData> list2 = itemPosition == DeletableItemPosition.FRONT ? extraItems : customItems;
        final List<ItemData> list3 = itemPosition == DeletableItemPosition.REAR ? extraItems : customItems;
        if (index < list0.size()) {
            return list0.get(index);
        } else {
            index -= list0.size();
            if (index < list1.size()) {
                return list1.get(index);
            } else {
                index -= list1.size();
                if (index < list2.size()) {
                    return list2.get(index);
                } else {
                    return list3.get(index - list2.size());
                }
            }
        }

    }

    @Override
    @Deprecated
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Pinned and SKU positions give code 2 and all later positions give code 1, because a pinned
     * position turns negative after the subtraction. For example, with 1 pinned and 3 SKU items,
     * positions 0 to 3 give 2 and 4 onward give 1. getViewTypeCount reserves three slots.
     */
    @Override
    public int getItemViewType(int position) {
        position -= pinnedItems.size();
        return position < skuItems.size() ? 2 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BestFaceItem itemView;
        // A recycled view is reused as-is; only a new view takes its layout from the row's view
        // type.
        if (convertView != null) {
            itemView = (BestFaceItem) convertView;
        } else {
            BestFaceItem.LayoutType layoutType = BestFaceItem.LayoutType.fromCode(getItemViewType(position));
            itemView = new BestFaceItem(context, layoutType);
        }

        final String newsURL = getEntry(position).url;
        final BestFaceItem.ItemData oldItemData = (BestFaceItem.ItemData) itemView.getTag();
        // The tag is replaced only when the url changes, and the delete listener later reads this
        // tag as the row's data.
        if (itemView.getTag() == null
                || !oldItemData.url.equals(newsURL)) {
            itemView.setTag(getEntry(position));
        }
        itemView.setCloseIconVisible(editMode && getEntry(position).sourceType == BestFaceDataCenter.SourceType.CUSTOM);

        String thumbpath = getEntry(position).thumbnail;
        String itemName = getEntry(position).guid;
        // Position 0 can show an override thumbnail and name, and it records its url as
        // firstItemKey on every bind.
        if (position == 0) {
            if (firstItemThumbnail != null) {
                thumbpath = firstItemThumbnail;
            }
            if (firstItemName != null) {
                itemName = firstItemName;
            }
            firstItemKey = newsURL;
        }
        itemView.setName(itemName);

        itemView.loadImage(panelController, thumbpath);

        // The "new" badge follows the entry's selected flag, which is the same value isDeletable
        // returns.
        itemView.setNewIconVisible(isDeletable(position));
        itemView.setNameVisible(true);
        itemView.setOnItemDelete(deleteClickListener);
        return itemView;
    }


    public boolean isDeletable(int position) {
        return getEntry(position).selected;
    }


    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only CUSTOM items are removed; taps on other kinds do nothing.
            BestFaceItem.ItemData item = (BestFaceItem.ItemData) v.getTag();
            if (item.sourceType == BestFaceDataCenter.SourceType.CUSTOM) {
                // Storage is keyed by the template's index in customTemplates, taken now since
                // earlier deletes shift it; the item's guid field holds its label.
                BestFaceDataHelper.removeCustom(String.valueOf(Globals.getInstance().customTemplates.indexOf(item.data)));
                // Removes only the first entry in customItems, scanning from the front, whose guid
                // equals the tapped item's guid.
                for (int i = 0; i < customItems.size(); i++) {
                    BestFaceItem.ItemData thisItem = customItems.get(i);
                    if (item.guid.equals(thisItem.guid)) {
                        customItems.remove(thisItem);
                        break;
                    }
                }
                notifyDataSetChanged();
            }


        }
    };

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
