/*
 * Shows a downloadable item catalog as an expandable grid in which each group is a category and
 * its single child is a grid of that category's templates. The outer adapter forwards filter and
 * release calls to a nested model. The model loads the category list once at construction, drops
 * categories without templates, and keeps an unfiltered and a filtered copy. Category names and
 * template metadata are fetched lazily in pages of 30. Each page is a PageBlock whose flag is
 * cleared when its request starts and set again by GroupDataCallback or TemplateMetadataCallback
 * after a cancel, an error or a short result. Results land in categoryCache and templateCache,
 * where the next bind of a view finds them, and the activity must be an ExtraDownloadActivity
 * because several paths cast it.
 */
package com.renvivel.ycf.pages.moreview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.NetworkBaseActivity;
import com.renvivel.ycf.R;
import com.renvivel.ycf.activity.ExtraDownloadActivity;
import com.renvivel.ycf.database.catalog.item.CollageCategory;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.kernelctrl.CategoryManager;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.state.NewBadgeState;
import com.renvivel.ycf.indicator.LoadingIndicator;
import com.renvivel.ycf.widgetpool.common.ExpandableGridAdapter;
import com.renvivel.ycf.widgetpool.common.ExpandableGridModel;
import com.pf.common.debug.NotAnError;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.LifecycleGuards;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter that owns one model built from the activity arguments; its public methods forward
 * to that model, which holds this adapter as its parent so filter changes can call
 * notifyDataSetChanged here.
 */
public class DownloadItemExpandableGridView extends ExpandableGridAdapter
{
    private DownloadItemExpandableGridViewAdapter adapter;

    private DownloadItemExpandableGridView(Context context, DownloadItemExpandableGridViewAdapter data)
    {
        super(context, data);
        adapter = data;
        // Links the model back to this adapter; applyFilter only refreshes the grid once this
        // parent is set.
        adapter.setParentView(this);
    }

    public DownloadItemExpandableGridView(NetworkBaseActivity activity,
                            CategoryType type,
                            long categoryId,
                            Object parent,
                            View.OnClickListener clickListener)
    {
        this(activity, new DownloadItemExpandableGridViewAdapter(activity, type, categoryId, parent, clickListener));
    }

    public void setFilterMode(int mode)
    {
        adapter.applyFilter(mode);
    }

    public int getFilterMode()
    {
        return adapter.getFilterMode();
    }

    public void release()
    {
        adapter.release();
    }

    /**
     * Model behind the grid. countGroups and getGroup read allTemplates while filterMode is 0 and
     * filteredTemplates otherwise, so every position-based method follows the active filter.
     */
    public static class DownloadItemExpandableGridViewAdapter extends ExpandableGridModel
            implements DownloadItemHelper.CategoryTypeProvider
    {
        NetworkBaseActivity activity;
        private CategoryType categoryType;
        private int filterMode;
        /**
         * Categories with at least one template, appended by onTemplatesLoaded and never filtered
         * in place.
         */
        private List<DownloadItemHelper.LibraryItem> allTemplates;
        /**
         * Filtered copies of groups that have entries matching the mode; left empty and unread
         * while filterMode is 0.
         */
        private List<DownloadItemHelper.LibraryItem> filteredTemplates;
        private int itemLayoutRes;
        private Rect itemPadding;
        /**
         * Template page blocks per group, keyed by the group's category id; built on the first
         * child bind and cleared by applyFilter because filtering changes each group's template
         * count and so its page split.
         */
        private androidx.collection.LongSparseArray<List<PageBlock>> blockCache;
        /**
         * Page blocks over group positions, used to load category names; rebuilt by applyFilter.
         */
        private final List<PageBlock> blocks;
        /**
         * Page size for both category and template requests. Example: 45 items make ceil(45/30) =
         * 2 blocks, starting at 0 and 30.
         */
        private int pageSize = 30;
        private long categoryId;
        private DownloadItemHelper controller;
        private ExpandableGridAdapter parentView;
        /**
         * Tracks the waiting cursor shown during the initial load; closed when that load finishes,
         * whether it succeeds or fails.
         */
        private final LoadingIndicator.SessionState2 requestScope = new LoadingIndicator.SessionState2();
        /** control page loading use **/
        class PageBlock
        {
            /**
             * start is the first position of the page and count its nominal size, which the
             * loaders shrink for the last page. needsLoad starts true so the first bind requests
             * the page, is cleared while a request runs, and is set again by the callbacks when
             * the page must be fetched again.
             */
            public int start   = -1;
            public int count   = 0;
            private boolean needsLoad = true;

            public boolean isNeedLoad()
            {
                return this.needsLoad;
            }

            public void markNeedLoad()
            {
                this.needsLoad = true;
            }

            public void markLoading()
            {
                this.needsLoad = false;
            }
        }

        /* resources */
        androidx.collection.LongSparseArray<FunSticker> templateCache;
        /**
         * Category data by category id, filled by GroupDataCallback and read by createGroupView
         * for group titles; templateCache holds stickers by id and is filled by
         * TemplateMetadataCallback.
         */
        androidx.collection.LongSparseArray<CollageCategory> categoryCache;

        /**
         * Starts the category load first, then sets up the layout and caches; the loaded list
         * reaches the grid only through onTemplatesLoaded.
         */
        DownloadItemExpandableGridViewAdapter(NetworkBaseActivity activity,
                                              CategoryType type,
                                              long categoryId,
                                              Object parent,
                                              View.OnClickListener clickListener)
        {
            this.activity = activity;
            this.categoryType = type;
            this.categoryId = categoryId;
            filterMode = 0;
            allTemplates = new ArrayList<>();
            filteredTemplates = new ArrayList<>();
            controller = new DownloadItemHelper(this.activity, this, clickListener);


            requestScope.attach(this.activity.showWaitingCursor());

            final ListenableFuture<List<DownloadItemHelper.LibraryItem>> LibraryItemsFuture = controller.loadLibraryItems(this.categoryId);
            // The callback is wrapped by LifecycleGuards with a condition built from the activity;
            // onFinished closes the waiting cursor and onSuccess hands the list to
            // onTemplatesLoaded.
            FutureUtils.addCallback(LibraryItemsFuture, LifecycleGuards.guardCompletionCallback(LifecycleGuards.activityCondition(
                this.activity), new AbstractFutureCallback<List<DownloadItemHelper.LibraryItem>>()
            {
                @Override
                public void onFinished()
                {
                    requestScope.close();
                }

                @Override
                public void onSuccess(List<DownloadItemHelper.LibraryItem> result)
                {
                    onTemplatesLoaded(result);
                }

                @Override
                public void onFailure(Throwable t)
                {
                    // Without a connection the no-network dialog is shown; otherwise
                    // NetworkManager turns the throwable into the error dialog's message.
                    if(!NetworkManager.isNetworkConnected())
                    {
                        DownloadItemExpandableGridViewAdapter.this.activity.showNoNetworkDialog();
                    }
                    else
                    {
                        DownloadItemExpandableGridViewAdapter.this.activity.showErrorDialog(NetworkManager.getNetworkErrorMessage(t));
                    }
                }
            }));



            // setup component
            if (categoryType == CategoryType.COLLAGES)
            {
                // Only COLLAGES and FRAMES pick a layout; any other type leaves itemLayoutRes at
                // 0.
                itemLayoutRes = R.layout.download_collage_grid_item;
            }
            else if (this.categoryType == CategoryType.FRAMES)
            {
                itemLayoutRes = R.layout.download_frame_full_grid_item;
            }

            Display display = this.activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            itemPadding = new Rect(); // left, top, right, bottom
            // Scales a 25-pixel margin to the screen against a 1080x1920 reference using integer
            // division. Example: a 720x1280 screen gives 25*720/1080 = 16 horizontally and
            // 25*1280/1920 = 16 vertically.
            itemPadding.right = itemPadding.left = (25 * size.x) / 1080;
            itemPadding.bottom = itemPadding.top = (25 * size.y) / 1920;

            /** resource init **/
            this.templateCache = new androidx.collection.LongSparseArray<>();
            this.blockCache = new androidx.collection.LongSparseArray<>();
            this.blocks = new ArrayList<PageBlock>();
            this.categoryCache = new androidx.collection.LongSparseArray<>();
        }

        /**
         * Appends the loaded groups, skipping any whose template list is empty, then reapplies the
         * current filter so the blocks, the filtered list and group expansion match the new data.
         * When no group remains it shows the no-content view, which requires the activity to be an
         * ExtraDownloadActivity.
         */
        public void onTemplatesLoaded(List<DownloadItemHelper.LibraryItem> list)
        {
            final List<DownloadItemHelper.LibraryItem> removeNoneTemplateItem = new ArrayList<>();

            for (DownloadItemHelper.LibraryItem item : list) {
                if (item.templates.size() == 0) {
                    continue;
                }
                removeNoneTemplateItem.add(item);
            }

            allTemplates.addAll(removeNoneTemplateItem);
            applyFilter(filterMode);

            // no content
            if(allTemplates.size() == 0)
            {
                ExtraDownloadActivity activity = (ExtraDownloadActivity) this.activity;
                activity.showNoContent();
            }
        }

        @Override
        public CategoryType getCategoryType()
        {
            return categoryType;
        }

        @Override
        public int countGroups()
        {
            if (filterMode == 0)
            {
                return allTemplates.size();
            }
            return filteredTemplates.size();
        }

        @Override
        public Rect getGroupBounds(int groupPosition)
        {
            return itemPadding;
        }

        @Override
        public int getGroupOffset(int groupPosition)
        {
            return 0;
        }

        /**
         * Set height to zero to make it flatten.
         */
        @Override
        public int getGroupHeight(int groupPosition)
        {
            return 0;
        }

        @Override
        public int getChildOffset(int groupPosition)
        {
            return categoryType == CategoryType.FRAMES ? 3 : 2;
        }

        @Override
        public long getGroupId(final int groupPosition)
        {
            // The group id is its category id, which also keys blockCache and the group view's
            // tag.
            return getGroup(groupPosition).info.categoryId;
        }

        @Override
        public DownloadItemHelper.LibraryItem getGroup(int groupPosition)
        {
            if (filterMode == 0)
            {
                return allTemplates.get(groupPosition);
            }
            return filteredTemplates.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return getGroup(groupPosition).templates.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // The cast requires every template entry to be a CategoryManager.FrameEntry; the frame
            // id returned here is also the key used for templateCache lookups.
            return ((CategoryManager.FrameEntry)getChild(groupPosition, childPosition)).frameId;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public View createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            // A new view is made when none is recycled, or when there are several groups but the
            // recycled view is the bare View built for a single group and so has no title.
            if (convertView == null || (countGroups() > 1 && convertView.findViewById(R.id.DownloadItemGroupTitle) == null))
            {
                if(countGroups() > 1)
                {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_item_group_store_sub_category,
                        parent,
                        false);
                }
                else
                {
                    // empty view for single category
                    convertView = new View(parent.getContext());
                }
            }
            /** get UI component **/
            TextView categoryNameTextView = (TextView)convertView.findViewById(R.id.DownloadItemGroupTitle);
            View arrowView = convertView.findViewById(R.id.DownloadItemGroupArrow);
            /** get origin categoryId value **/
            Long categoryIdTag = (Long)convertView.getTag();
            Long categoryId = getGroupId(groupPosition);

            // A single group has no title to fill. Clearing the text first keeps a recycled view
            // from showing another category's name while this one loads.
            if(countGroups() > 1 && !categoryId.equals(categoryIdTag))
            {
                categoryNameTextView.setText(null);
                List<CategoryManager.CategoryItem> categoryItem = new ArrayList<>();

                CategoryManager.CategoryItem hash = getGroup(groupPosition).info;
                categoryItem.add(hash);

                /**
                 *
                 * get category data(like category name) through categoryId key
                 */
                if (categoryCache.get(hash.categoryId) != null)
                {
                    convertView.setTag(categoryId);

                    categoryNameTextView.setText(categoryCache.get(hash.categoryId).getName());
                }
                else
                {
                    // The name is not cached yet, so the page of groups holding this position is
                    // requested. Example: group 47 falls in block 47/30 = 1, covering groups 30 to
                    // 59. A block already loading is skipped, and the isEmpty check covers binds
                    // before any block exists.
                    int position = groupPosition / pageSize;

                    if (!blocks.isEmpty() &&
                            blocks.get(position).isNeedLoad())
                    {
                        loadTemplateBlock(blocks.get(position));
                    }
                }
            }
            // Views for a single group have no arrow, hence the null check.
            if(arrowView != null)
            {
                arrowView.setSelected(isExpanded);
            }
            return convertView;
        }

        @Override
        public int getChildCount(int groupPosition)
        {
            // Always 1. That is, only expose one sub view.
            return 1;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return false;
        }

        @Override
        public int getChildLength(int groupPosition, int childPosition)
        {
            // The one child spans as many cells as the group has templates; getChildView receives
            // childPosition values that index into that templates list.
            return getGroup(groupPosition).templates.size();
        }

        @Override
        public View createChildView(int groupPosition, int childPosition, View parentConvertView,
                                    ViewGroup parent)
        {
            return new View(this.activity);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            // A recycled DownloadGridItem is rebound only when its tag holds a different frame id.
            // A cached sticker is bound and its id tagged; otherwise the template page is
            // requested and the tag is left alone, so the refresh after loading binds the cell
            // again.
            DownloadGridItem item = null;

            if (convertView != null)
            {
                // convertView must be a DownloadGridItem created in the branch below.
                item = (DownloadGridItem)convertView;
            }
            else
            {
                TemplateFilter filter = null;

                {
                    filter = new TemplateFilter(OrderType.Download, categoryType);
                }

                item = new DownloadGridItem(parent.getContext(), itemLayoutRes, filter);
                item.setOnDownloadClickListener(controller.itemClickListener);
                // The tag records which frame id the view currently shows.
                item.setTag(new DownloadGridItemTag());
            }

            CategoryManager.FrameEntry data = (CategoryManager.FrameEntry)getChild(groupPosition, childPosition);
            Long itemData = ((DownloadGridItemTag)item.getTag()).getTid();
            Long currentItemData = data.frameId;


            // rebind only when the view shows another item
            if (!currentItemData.equals(itemData))
            {
                // Reset before binding or loading so a reused cell does not keep the content of
                // its previous template.
                controller.resetItem(item);

                // create the page blocks of this group once
                if (this.blockCache.get(getGroupId(groupPosition)) == null)
                {

                    // Example: a group of 65 templates gets ceil(65/30) = 3 blocks starting at 0,
                    // 30 and 60, each with count 30; loadChildBlock trims the last one to 5.
                    int blockCount = (int)Math.ceil(((double)getGroup(groupPosition).templates.size()) / pageSize);
                    List<PageBlock> blocks = new ArrayList<>();
                    for (int position = 0, start = 0; position < blockCount; position++, start += pageSize)
                    {
                        PageBlock block = new PageBlock();
                        block.start = start;
                        block.count = pageSize;
                        blocks.add(block);
                    }

                    this.blockCache.put(getGroupId(groupPosition), blocks);
                }

                // get from cache
                if (this.templateCache.get(data.frameId) != null)
                {
                    ((DownloadGridItemTag)item.getTag()).setTid(currentItemData);

                    FunSticker template = this.templateCache.get(data.frameId);

                    controller.bindItem(template, item);
                    // The badge is tracked under this adapter's categoryId, not under the group's
                    // id.
                    controller.updateNewBadge(NewBadgeState.DynamicBadgeName.TemplateCategory, template.getId(), categoryId, item);
                }
                // network case be here
                else
                {
                    // Example: cell 31 needs block 31/30 = 1. A block that is already loading is
                    // skipped, so repeated binds send no duplicate requests.
                    int position = childPosition / pageSize;
                    List<PageBlock> blocks = this.blockCache.get(getGroupId(groupPosition));
                    if (blocks.get(position).isNeedLoad())
                    {
                        loadChildBlock(groupPosition, blocks.get(position));
                    }
                }
            }

            return item;
        }

        /**
         * Requests category data for one page of groups. The flag is cleared before the request so
         * further binds do not repeat it; GroupDataCallback sets it again on failure or on a short
         * result.
         */
        private void loadTemplateBlock(final PageBlock block)
        {
            int start = block.start;
            int count = block.count;

            // for last bottomIndex > group count issue
            // modulus the difference
            if ((start + count) > countGroups())
            {
                // Example: with 45 groups and a block starting at 30, 30+30 = 60 exceeds 45 by 15,
                // so count becomes 15 and covers groups 30 to 44.
                count -= ((start + count) - countGroups());
            }

            block.markLoading();
            {
                List<CategoryManager.CategoryItem> items = new ArrayList<>();

                for (int position = start; position < (start + count); position++)
                {
                    items.add(getGroup(position).info);
                }
                // The trimmed count is passed on so the callback can tell a short result from a
                // full one.
                controller.syncCategories(
                        items,
                        new GroupDataCallback(this, count, block));
            }
        }

        /**
         * Same paging pattern for one group's templates, with the last page bounded by that
         * group's template count.
         */
        private void loadChildBlock(final int groupIndex, PageBlock block)
        {
            int start = block.start;
            int count = block.count;

            // for last bottomIndex > group count issue
            // modulus the difference
            if ((start + count) > getGroup(groupIndex).templates.size())
            {
                count -= ((start + count) - getGroup(groupIndex).templates.size());
            }
            block.markLoading();

            // Copies the slice, so the request holds its own list rather than a view backed by the
            // group's templates.
            List<CategoryManager.FrameEntry> children = new ArrayList<>(getGroup(groupIndex).templates.subList(start, start + count));

            controller.fetchTemplates(children,
                    new TemplateMetadataCallback(this, count, block));
        }

        /**
         * Public function.
         * Filter function.
         */
        public void applyFilter(int mode)
        {
            // Off the main thread only a warning is logged, and the filter still runs.
            if(!Globals.isMainThread())
            {
                Log.w("DownloadItemExpandableGridViewAdapter",
                "filterFrame not from main thread ",
                new NotAnError());
            }

            this.filteredTemplates.clear();
            // Clearing blockCache makes every group rebuild its template pages against the new
            // lists on its next bind.
            this.blockCache.clear();
            this.blocks.clear();

            /** check filter blocks **/
            {
                // Group blocks are sized from the unfiltered count, which is never smaller than
                // the filtered count.
                int count = allTemplates.size();
                int blockCount = (int)Math.ceil(((double)count) / pageSize);
                Log.d("DownloadItemExpandableGridViewAdapter", "filterFrame blockSize " + blockCount + " total count " + count);

                for (int position = 0, blockIndex = 0; blockIndex < blockCount; blockIndex++, position += pageSize)
                {
                    PageBlock block = new PageBlock();
                    block.start = position;
                    block.count = pageSize;
                    this.blocks.add(block);
                }
            }

            // Mode 0 leaves filteredTemplates empty, because countGroups and getGroup then read
            // allTemplates. Any other mode keeps, for each group, the entries whose index equals
            // mode and drops groups that end up empty; the copies share info with the originals.
            // Example: with mode 2, a group whose entries have indexes 1, 2, 2 keeps its two
            // entries of index 2.
            if (mode != 0)
            {
                for (int position = 0; position < allTemplates.size(); position++)
                {
                    DownloadItemHelper.LibraryItem template = allTemplates.get(position);
                    DownloadItemHelper.LibraryItem filt = new DownloadItemHelper.LibraryItem();

                    filt.info = template.info;
                    filt.templates = new ArrayList<>();

                    for (int entryIndex = 0; entryIndex < template.templates.size(); entryIndex++)
                    {
                        CategoryManager.FrameEntry frameEntry = template.templates.get(entryIndex);
                        if (frameEntry.index == mode)
                        {
                            filt.templates.add(frameEntry);
                        }
                    }

                    if (filt.templates.size() > 0)
                    {
                        filteredTemplates.add(filt);
                    }
                }
            }

            // Set after the lists are rebuilt, so the notify and the expand loop below see the new
            // group count.
            filterMode = mode;

            if(parentView != null)
            {
                parentView.notifyDataSetChanged();
            }

            /** expand every group **/
            {
                for (int group = 0; group < countGroups(); group++)
                {
                    // Expanding needs the activity to be an ExtraDownloadActivity.
                    ExtraDownloadActivity activity = (ExtraDownloadActivity) this.activity;
                    activity.expandGroup(group);
                }
            }

            // Logs an error if there are groups but no blocks were built.
            if ((!allTemplates.isEmpty() || !filteredTemplates.isEmpty()) && blocks.isEmpty())
            {
                Log.e("DownloadItemExpandableGridViewAdapter",
                  "mList size " + allTemplates.size()+
                  ", mFilteredList size " + filteredTemplates.size() +
                  ", blockSize " + blocks.size()
                  , new NotAnError());
            }

        }

        public int getFilterMode()
        {
            return filterMode;
        }

        /**
         * Public function.
         */
        public void setParentView(ExpandableGridAdapter parentView)
        {
            this.parentView = parentView;
        }

        public void release()
        {
            // Clears the new badge kept under this adapter's category, cancels any toast and frees
            // the helper's resources; reached through the outer release.
            controller.clearNewBadge(NewBadgeState.DynamicBadgeName.TemplateCategory, categoryId);
            controller.cancelToast();
            controller.releaseResources();
        }
    }
}
