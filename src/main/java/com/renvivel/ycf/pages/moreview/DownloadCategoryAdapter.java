/*
 * Backs the download page's expandable list for one template type. The constructor starts the
 * category load; when it succeeds, the groups are shown at once. After that, two kinds of reply
 * fill them in on the UI thread: synced category records, which supply the names, and the first
 * few templates of each category, which make the preview row. Each change triggers
 * notifyDataSetChanged. A group has one child row only when its category has templates. The row is
 * rebuilt on each request as a strip of download items that share the helper's click listener.
 */
package com.renvivel.ycf.pages.moreview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.util.concurrent.ListenableFuture;
import com.idunnololz.widgets.AnimatedExpandableListView;
import com.renvivel.ycf.R;
import com.renvivel.ycf.ResultCallback;
import com.renvivel.ycf.database.catalog.item.CollageCategory;
import com.renvivel.ycf.database.more.types.CategoryType;
import com.renvivel.ycf.database.more.types.OrderType;
import com.renvivel.ycf.database.more.types.TemplateFilter;
import com.renvivel.ycf.database.template.FunSticker;
import com.renvivel.ycf.kernelctrl.CategoryManager;
import com.pf.common.guava.AbstractFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The categories of one template type (collages, frames, ...) on the download page: each group is
 * a category with its name, and its one row previews the category's first templates with their
 * download buttons (the row is the ExtraDownloadCategoryCollageGridView the activity scans for
 * download events). A category with templates opens its own download page.
 */
public class DownloadCategoryAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter
        implements DownloadItemHelper.CategoryTypeProvider
{
    private static final String TAG = "DownloadCategoryAdapter";
    /**
     * Templates previewed per category.
     */
    private static final int PREVIEW_COUNT = 3;

    private final Activity activity;
    private final CategoryType categoryType;
    private final DownloadItemHelper helper;
    /**
     * Filled only by onCategoriesLoaded and read only on the UI thread, which is also where the
     * sync callback touches it.
     */
    private final List<DownloadItemHelper.LibraryItem> groups = new ArrayList<>();
    /**
     * Preview templates keyed by category id; a category appears only after its fetch succeeds.
     */
    private final Map<Long, List<FunSticker>> previews = new HashMap<>();

    public DownloadCategoryAdapter(Activity activity, CategoryType categoryType, View.OnClickListener reloadClickListener)
    {
        this.activity = activity;
        this.categoryType = categoryType;
        helper = new DownloadItemHelper(activity, this, reloadClickListener);

        // The invalid id presumably stands for "no parent", i.e. the top level of categories.
        final ListenableFuture<List<DownloadItemHelper.LibraryItem>> future = helper.loadLibraryItems(DownloadItemHelper.invalidId());
        // The guard ties the callback to the activity's condition, so results are not handled once
        // the activity fails it.
        FutureUtils.addCallback(future, LifecycleGuards.guardCompletionCallback(LifecycleGuards.activityCondition(activity),
                new AbstractFutureCallback<List<DownloadItemHelper.LibraryItem>>()
                {
                    @Override
                    public void onSuccess(List<DownloadItemHelper.LibraryItem> result)
                    {
                        onCategoriesLoaded(result);
                    }

                    @Override
                    public void onFailure(Throwable t)
                    {
                        // A failed load leaves the list empty; it is only logged.
                        Log.i(TAG, "loadLibraryItems: " + t);
                    }
                }));
    }

    @Override
    public CategoryType getCategoryType()
    {
        return categoryType;
    }

    private void onCategoriesLoaded(List<DownloadItemHelper.LibraryItem> items)
    {
        groups.clear();
        groups.addAll(items);
        // The groups appear before their records arrive, so their names are empty at first
        // (getGroupName returns "").
        notifyDataSetChanged();

        final List<CategoryManager.CategoryItem> categories = new ArrayList<>();
        for (DownloadItemHelper.LibraryItem item : items)
        {
            categories.add(item.info);
            // One preview fetch per category, started together with the category sync.
            fetchPreview(item);
        }
        helper.syncCategories(categories, new ResultCallback<List<CollageCategory>, Object, Object>()
        {
            @Override
            public void onResult(final List<CollageCategory> records)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Every group with a matching category id gets the record; records with no
                        // matching group are ignored.
                        for (CollageCategory record : records)
                        {
                            for (DownloadItemHelper.LibraryItem group : groups)
                            {
                                if (group.info.categoryId == record.getCategoryId())
                                {
                                    group.categoryRecord = record;
                                }
                            }
                        }
                        // Redraws so the names from the records replace the empty ones.
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(Object error)
            {
                Log.i(TAG, "syncCategories: " + error);
            }

            @Override
            public void onCancel(Object object)
            {
            }
        });
    }

    private void fetchPreview(final DownloadItemHelper.LibraryItem item)
    {
        // Categories without templates get no preview, and getRowCount gives them no row anyway.
        if (item.templates == null || item.templates.isEmpty())
        {
            return;
        }
        final long categoryId = item.info.categoryId;
        // Takes at most PREVIEW_COUNT templates, e.g. 5 give subList(0, 3), and copies them, since
        // subList is only a view of the original list.
        helper.fetchTemplates(new ArrayList<>(item.templates.subList(0, Math.min(PREVIEW_COUNT, item.templates.size()))),
                new ResultCallback<List<FunSticker>, Object, Object>()
                {
                    @Override
                    public void onResult(final List<FunSticker> templates)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A later fetch for the same category replaces the earlier
                                // preview.
                                previews.put(categoryId, templates);
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onError(Object error)
                    {
                        Log.i(TAG, "fetchTemplates " + categoryId + ": " + error);
                    }

                    @Override
                    public void onCancel(Object object)
                    {
                    }
                });
    }

    /**
     * A category opens its download page only when it has templates.
     */
    public boolean isGroupOpenable(int groupPosition)
    {
        final DownloadItemHelper.LibraryItem group = getGroup(groupPosition);
        // A null template list counts as empty.
        return group.templates != null && !group.templates.isEmpty();
    }

    public String getGroupName(int groupPosition)
    {
        final CollageCategory record = getGroup(groupPosition).categoryRecord;
        // Empty until the synced record for this category arrives.
        return record != null ? record.getName() : "";
    }

    public void release()
    {
        helper.releaseResources();
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public DownloadItemHelper.LibraryItem getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // The category id also serves as the group id, which is what hasStableIds reports.
        return groups.get(groupPosition).info.categoryId;
    }

    @Override
    public int getRowCount(int groupPosition)
    {
        // At most one child row per group: the preview strip.
        return isGroupOpenable(groupPosition) ? 1 : 0;
    }

    @Override
    public List<FunSticker> getChild(int groupPosition, int childPosition)
    {
        final List<FunSticker> templates = previews.get(getGroupId(groupPosition));
        // An empty list until the preview arrives, so the row is drawn with no items.
        return templates != null ? templates : new ArrayList<FunSticker>();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // One row per group, so the group id also identifies the row.
        return getGroupId(groupPosition);
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Only a reused TextView is recycled; anything else is replaced with a new one.
        final TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        // 12dp of padding on every side, converted to pixels.
        final int padding = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(0xFF212121);
        view.setText(getGroupName(groupPosition));
        return view;
    }

    @Override
    public View getRowView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // convertView is ignored: a new row with new items is built on every call.
        final LinearLayout row = new LinearLayout(activity);
        // The activity finds the preview row by this id.
        row.setId(R.id.ExtraDownloadCategoryCollageGridView);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Collages use their own item layout; every other type uses the full frame layout.
        final int itemLayout = categoryType == CategoryType.COLLAGES ? R.layout.download_collage_grid_item : R.layout.download_frame_full_grid_item;
        for (FunSticker template : getChild(groupPosition, childPosition))
        {
            final DownloadGridItem item = new DownloadGridItem(activity, itemLayout, new TemplateFilter(OrderType.Download, categoryType));
            item.setOnDownloadClickListener(helper.itemClickListener);
            final DownloadGridItemTag tag = new DownloadGridItemTag();
            // The template id travels in the tag, which the shared download listener can read from
            // the clicked item.
            tag.setTid(template.getId());
            item.setTag(tag);
            // Zero width with weight 1 gives each previewed item an equal share of the row.
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            helper.bindItem(template, item);
        }
        return row;
    }
}
