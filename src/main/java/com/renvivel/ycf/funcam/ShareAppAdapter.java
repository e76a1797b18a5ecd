/*
 * Lists the apps that can receive a share, each row showing the icon and label of a ResolveInfo.
 * The adapter gives the base class a single view type and an AppItemList. That list wraps a
 * ResolveInfo in a ShareAppItem the first time its position is read, then returns the same item
 * for that position. Binding first applies the base class's activated state, then loads the icon
 * and label through the global PackageManager.
 */
package com.renvivel.ycf.funcam;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.widgetpool.recyclerview.SelectableAdapter;
import com.renvivel.ycf.widgetpool.recyclerview.ListRecyclerViewAdapter;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

final class ShareAppAdapter extends ListRecyclerViewAdapter<ShareAppAdapter.ShareAppItem, ShareAppAdapter.ShareViewHolder>
{
    static class ShareAppItem implements ListItem
    {
        final ResolveInfo resolveInfo;

        public ShareAppItem(ResolveInfo resolveInfo)
        {
            this.resolveInfo = resolveInfo;
        }
    }

    static class ShareViewHolder extends SelectableAdapter.ItemViewHolder
    {
        /**
         * Field initializers run after super(view), so findChildView already has the item view to
         * search.
         */
        private final ImageView iconView = (ImageView) findChildView(R.id.shareItemIcon);
        private final TextView labelView= (TextView) findChildView(R.id.shareItemLabel);
        
        public ShareViewHolder(View view)
        {
            super(view);
        }

        /**
         * Icon and label are loaded again on every bind rather than stored.
         */
        void bind(ShareAppItem shareAppItem)
        {
            PackageManager packageManager = Globals.getInstance().getPackageManager();
            iconView.setImageDrawable(shareAppItem.resolveInfo.loadIcon(packageManager));
            labelView.setText(shareAppItem.resolveInfo.loadLabel(packageManager));
        }
    }
    
    ShareAppAdapter(Activity context, List<ResolveInfo> resolveInfoList)
    {
        super(context, Arrays.asList(ViewType.values()));
        setItems(new AppItemList(resolveInfoList));
    }

    @Override
    public void onBindViewHolder(final ShareViewHolder holder, int position)
    {
        // Sets the row's activated state before its content.
        super.bindActivated(holder, position);
        holder.bind(getItem(position));
    }

    private enum ViewType implements SelectableAdapter.ViewHolderCreator<ShareViewHolder>
    {
        APP
        {
            @Override
            public ShareViewHolder create(LayoutInflater inflater, ViewGroup viewGroup)
            {
                // Inflates without attaching, because the RecyclerView adds the row itself.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_fun_cam_share_app, viewGroup, false);
                return new ShareViewHolder(view);
            }
        }
    }

    private static final class AppItemList extends AbstractList<ShareAppItem> 
    {
        private final List<ResolveInfo> items;

        // items are created lazily and kept once created
        private final LoadingCache<Integer, ShareAppItem> cache = CacheBuilder.newBuilder()
                .build(new CacheLoader<Integer, ShareAppItem>()
                       {
                           @Override
                           public ShareAppItem load(Integer integer)
                           {
                               // Keys are positions in the wrapped list, so the item for index i
                               // wraps items.get(i).
                               return new ShareAppItem(items.get(integer));
                           }
                       }
                );
        
        AppItemList(List<ResolveInfo> items)
        {
            this.items = items;
        }

        @Override
        public ShareAppItem get(int index)
        {
            return cache.getUnchecked(index);
        }

        @Override
        public int size()
        {
            // Size follows the wrapped list, while items already built stay in the cache.
            return items.size();
        }
    }

}
