/*
 * Supplies an expandable grid of collage templates grouped by frame count: group position p stands
 * for p + 1 frames, and its children are the templates for that count gathered over every item
 * type. The public adapter wraps a private ExpandableGridModel and forwards refresh, new-item
 * checks and child counts to it. Inside the model, getChild and isNewItem walk the same order,
 * downloaded templates then fixed ones per item type, so a child index means the same template in
 * both. Child views carry a GroupSelection tag that shared click, long-click and delete handlers
 * read to report group and child indices to the listeners given at construction. A selection flag
 * set through setExpandEnabled decides collapsibility and whether downloaded items show a close
 * button.
 */
package com.renvivel.ycf.widgetpool.panel.collagePanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.ActivityImageLoader;
import com.renvivel.ycf.pages.librarypicker.photozoompage.kernel.ImageCache.ImageCacheParams;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageTemplateSource;
import com.renvivel.ycf.widgetpool.collageBasicView.CollageTemplateSource.CollageItem;
import com.renvivel.ycf.widgetpool.common.DelegatingExpandableAdapter.GroupSelection;
import com.renvivel.ycf.widgetpool.common.DelegatingExpandableAdapter.OnChildClickListener;
import com.renvivel.ycf.widgetpool.common.DelegatingExpandableAdapter.OnGroupClickListener;
import com.renvivel.ycf.widgetpool.common.DelegatingExpandableAdapter.OnGroupLongClickListener;
import com.renvivel.ycf.widgetpool.common.ExpandableGridAdapter;
import com.renvivel.ycf.widgetpool.common.ExpandableGridModel;

import java.util.List;

public class CollagePanelExpandableAdapter extends ExpandableGridAdapter {
    /**
     * Kept with its concrete type so the collage-specific methods of the model can be called; the
     * same object is also handed to the superclass.
     */
    protected CollagePanelGroupAdapter groupAdapter;

    /**
     * Package-private; outside callers use the public constructor, which builds the model from the
     * listeners.
     */
    CollagePanelExpandableAdapter(Context context, CollagePanelGroupAdapter groupAdapter) {
        super(context, groupAdapter);
        this.groupAdapter = groupAdapter;
    }

    public boolean isNewItem(int groupPosition, int childPosition) {
        return groupAdapter.isNewItem(groupPosition, childPosition);
    }

    public void refresh() {
        groupAdapter.refresh();
    }

    @Override
    public CollageItem getChild(int groupPosition, int childPosition) {
        // Casts whatever the base adapter returns to CollageItem; any other type fails with
        // ClassCastException.
        return (CollageItem) super.getChild(groupPosition, childPosition);
    }

    /**
     * Maps a group position to its frame count, for example position 0 gives 1; a null from the
     * model becomes -1.
     */
    public int getGroupNumber(int groupAdapterPosition) {
        Integer groupNumber = groupAdapter.getGroup(groupAdapterPosition);
        return groupNumber != null ? groupNumber : -1;
    }

    /**
     * Returns the real number of templates in the group, whereas the model's own getChildCount
     * reports 1; the child position passed as 0 is not used by getChildLength.
     */
    public int getChildCount(int groupPosition) {
        return groupAdapter.getChildLength(groupPosition, 0);
    }

    private static class CollagePanelGroupAdapter extends ExpandableGridModel {
        private Context context;
        private CollageTemplateSource templateSource;
        private ActivityImageLoader imageHelper;
        /**
         * clickListener holds an OnGroupLongClickListener and longClickListener an
         * OnGroupClickListener; the view handlers further down call them in this crossed form.
         */
        private OnGroupLongClickListener clickListener;
        private OnGroupClickListener longClickListener;
        private OnChildClickListener deleteListener;
        private Rect itemRect;

        /**
         * Set through setExpandEnabled; drives isCollapsible and the close button on downloaded
         * items.
         */
        private boolean selectionMode;

        CollagePanelGroupAdapter(Context context,
                                 OnGroupLongClickListener clickListener,
                                 OnGroupClickListener longClickListener,
                                 OnChildClickListener deleteListener) {
            this.context = context;
            templateSource = CollageTemplateSource.getInstance();
            // The context is cast to Activity here and below, so a non-Activity context throws
            // ClassCastException.
            imageHelper = ActivityImageLoader.getInstance((Activity) context);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            this.deleteListener = deleteListener;

            // Memory-only cache sized at a 0.15 ratio, registered through the activity's fragment
            // manager.
            ImageCacheParams params = new ImageCacheParams(this.context, null);
            params.useDiskCache = false;
            params.setMemoryCacheRatio(0.15f);
            imageHelper.addImageCache(((Activity) this.context).getFragmentManager(), params);

            // Item spacing scaled from a 1080x1920 reference screen.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            itemRect = new Rect();
            // Multiplying before dividing keeps precision under integer division; on a 720x1280
            // screen left and right become 25 * 720 / 1080 = 16 and bottom becomes 20 * 1280 /
            // 1920 = 13.
            itemRect.left = itemRect.right = 25 * size.x / 1080;
            itemRect.bottom = 20 * size.y / 1920;
        }

        @Override
        public void setExpandEnabled(boolean enabled) {
            this.selectionMode = enabled;
        }

        @Override
        public int countGroups() {
            // Groups run from position 0 to MAX_FRAMES - 1, that is frame counts 1 to MAX_FRAMES.
            return CollageTemplateSource.MAX_FRAMES;
        }

        @Override
        public int getGroupOffset(int position) {
            return 0;
        }

        @Override
        public Rect getGroupBounds(int position) {
            // Every group gets the same Rect instance, so changing it for one group changes it for
            // all.
            return itemRect;
        }

        @Override
        public int getGroupHeight(int position) {
            return 0;
        }

        @Override
        public View createGroupView(int position, boolean expanded, View convert, ViewGroup parent) {
            FrameLayout wrapper = new FrameLayout(this.context);
            View view = LayoutInflater.from(this.context).inflate(R.layout.view_item_group_collage, parent, false);
            TextView title = (TextView) view.findViewById(R.id.CollageItemGroupTitle);
            ImageView arrow = (ImageView) view.findViewById(R.id.CollageItemGroupArrow);

            Integer framesCount = getGroup(position);
            // Uses the singular string resource when the count is 1 and the plural one otherwise,
            // for example "2" followed by the plural text.
            title.setText(new StringBuilder().append(String.valueOf(framesCount)).append(" ").append(framesCount > 1 ? parent.getContext().getString(R.string.common_Frames) : parent.getContext().getString(R.string.common_Frame)).toString());

            // The arrow's selected state mirrors whether the group is expanded.
            arrow.setSelected(expanded);
            wrapper.addView(view);
            return wrapper;
        }

        @Override
        public int getChildCount(int position) {
            // Reports one child per group; the number of templates comes from getChildLength
            // instead.
            return 1;
        }

        @Override
        public int getChildOffset(int position) {
            return 3;
        }

        @Override
        public int getChildLength(int groupPosition, int childPosition) {
            // Sums both lists for each item type; with two types holding 2 downloaded plus 3 fixed
            // and 1 downloaded plus 4 fixed, the result is 10.
            int count = 0;
            int framesCount = getGroup(groupPosition);
            for (CollageTemplateSource.ItemType type : CollageTemplateSource.ItemType.values()) {
                count += templateSource.fixedTemplates.get(type).get(framesCount).size()
                        + templateSource.downloadedTemplates.get(type).get(framesCount).size();
            }
            return count;
        }

        @Override
        public View createChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            // Returns a bare empty View; template cells are built in getChildView.
            return new View(this.context);
        }

        @Override
        public CollageItem getChild(int groupPosition, int childPosition) {
            int framesCount = getGroup(groupPosition);
            // With the first type holding 2 downloaded and 3 fixed and the second 1 downloaded,
            // child 5 skips 2, then 3, and lands on index 0 of the second type's downloaded list.
            int position = childPosition;
            List<CollageItem> items = null;
            // Per item type, downloaded templates come before the fixed ones.
            for (CollageTemplateSource.ItemType type : CollageTemplateSource.ItemType.values()) {
                items = templateSource.downloadedTemplates.get(type).get(framesCount);
                if (position < items.size()) {
                    break;
                }
                position -= items.size();

                items = templateSource.fixedTemplates.get(type).get(framesCount);
                if (position < items.size()) {
                    break;
                }
                position -= items.size();
            }
            // Requires childPosition below getChildLength; otherwise the loop leaves position past
            // the last list and get throws IndexOutOfBoundsException.
            return items.get(position);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean lastChild, View convertView, ViewGroup parent) {
            CollagePanelItem view = convertView == null
                    ? new CollagePanelItem(this.context, R.layout.collage_panel_full_grid_item)
                    : (CollagePanelItem) convertView;
            // Listeners are attached only when the cell is first created; recycled cells keep
            // them.
            if (convertView == null) {
                view.setOnClickListener(onItemClickListener);
                view.setOnLongClickListener(onItemLongClickListener);
                view.setOnDeleteListener(onDeleteClickListener);
            }

            // The tag is reset on every bind so the shared listeners report the cell's current
            // group and child, not the ones it held before recycling.
            view.setTag(new GroupSelection(groupPosition, childPosition));

            CollageTemplateSource.CollageItem collageItem = getChild(groupPosition, childPosition);
            if (collageItem.direction == CollageTemplateSource.ItemDirection.LANDSCAPE)
                view.setDisplayMode(CollagePanelItem.DisplayMode.LANDSCAPE);
            else
                view.setDisplayMode(CollagePanelItem.DisplayMode.PORTRAIT);

            // The preview path is the template path followed by its preview suffix.
            view.loadPreview(imageHelper, collageItem.path.concat(collageItem.previewSuffix));

            // Only downloaded templates, and only in selection mode, show the close button;
            // recycled cells are reset to hidden otherwise.
            if (selectionMode && isNewItem(groupPosition, childPosition))
                view.setCloseButtonVisible(true);
            else
                view.setCloseButtonVisible(false);

            view.setImageChecked(isChildChecked(groupPosition, childPosition));
            view.setNewIconVisible(collageItem.isNew);
            return view;
        }

        @Override
        public boolean isCollapsible() {
            return this.selectionMode;
        }

        @Override
        public Integer getGroup(int packageAdapterPosition) {
            // Group position p means p + 1 frames; toAdapterIndex undoes this.
            return packageAdapterPosition + 1;
        }

        @Override
        public long getGroupId(int position) {
            return -1;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids come from the template's own id, but hasStableIds reports false.
            return getChild(groupPosition, childPosition).id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosiition, int childPosition) {
            return true;
        }

        /**
         * Walks types in the order getChild uses; with the first type holding 2 downloaded and 3
         * fixed, child 5 lands at 0 in the second type and counts as new if that type has any
         * downloaded template.
         */
        public boolean isNewItem(int groupPosition, int childPosition) {
            int position = childPosition;
            int count = getGroup(groupPosition);
            for (CollageTemplateSource.ItemType type : CollageTemplateSource.ItemType.values()) {
                // Once the position goes negative it fell inside an earlier fixed list, so the
                // item is not new.
                if (position < 0)
                    break;
                int fixedSize = templateSource.fixedTemplates.get(type).get(count).size();
                int unfixedSize = templateSource.downloadedTemplates.get(type).get(count).size();

                if (position < unfixedSize)
                    return true;
                // Skips both lists of this type at once, matching getChild's downloaded-then-fixed
                // order.
                position -= fixedSize + unfixedSize;
            }
            return false;
        }

        public boolean isChildChecked(int groupPosition, int childPosition) {
            // Compares against the selection inherited from ExpandableGridModel; only one child
            // can be checked at a time.
            return groupPosition == this.selection.groupIndex
                    && childPosition == this.selection.childIndex;
        }

        private View.OnClickListener onItemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A plain tap is passed to clickListener's onGroupLongClick.
                if (clickListener == null)
                    return;
                GroupSelection selection = (GroupSelection) view.getTag();
                clickListener.onGroupLongClick(view, selection.groupIndex, selection.childIndex);
            }
        };

        private View.OnLongClickListener onItemLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // The long press is consumed even when no listener is set.
                if (longClickListener == null)
                    return true;

                GroupSelection selection = (GroupSelection) view.getTag();
                longClickListener.onGroupClick(view, selection.groupIndex, selection.childIndex);
                return true;
            }
        };


        private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (deleteListener == null)
                    return;
                GroupSelection selection = (GroupSelection) view.getTag();
                deleteListener.onChildClick(view, selection.groupIndex, selection.childIndex);
            }
        };

        public void refresh() {
            // The image loader's cache is cleared and then flushed, in that order.
            imageHelper.clearCache();
            imageHelper.flushCache();
        }
    }

    /**
     * Turns a frame count back into a group position, for example 3 frames gives position 2.
     */
    public int toAdapterIndex(int position) {
        return position - 1;
    }

    /**
     * Builds the model with the given listeners, any of which may be null; handlers then do
     * nothing for that event.
     */
    public CollagePanelExpandableAdapter(Context context,
                                         OnGroupLongClickListener clickListener,
                                         OnGroupClickListener longClickListener,
                                         OnChildClickListener deleteListener) {
        this(context, new CollagePanelGroupAdapter(context, clickListener, longClickListener, deleteListener));
    }
}
