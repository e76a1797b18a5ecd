/*
 * Base RecyclerView adapter that builds holders from a list of creators indexed by view type,
 * keeps a set of selected adapter positions, and marks the selected row as activated when binding.
 * Click and long-click filters are stored per view type in the adapter and copied into each holder
 * when it is created. The holder's own listener then asks its filter whether the event is
 * accepted. Changing the selection rebinds every row through notifyDataSetChanged, which reaches
 * bindActivated via onBindViewHolder, so a subclass overriding onBindViewHolder should call the
 * super version to keep the activated state.
 */
package com.renvivel.ycf.widgetpool.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.ClickThrottler2;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class SelectableAdapter<VH extends SelectableAdapter.ItemViewHolder> extends RecyclerView.Adapter<VH>
{
    /**
     * Called from onCreateViewHolder with an inflater built from the parent's context; the creator
     * at index n serves view type n.
     */
    public interface ViewHolderCreator<VH>
    {
        VH create(LayoutInflater layoutInflater, ViewGroup viewGroup);
    }

    @SuppressWarnings("WeakerAccess")
    public static class ItemViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Both filters start as NONE, which never matches, so until a filter is set the base click
         * handlers report every event as not accepted.
         */
        private HolderFilter clickFilter = HolderFilter.NONE, longClickFilter = HolderFilter.NONE;
        private final ClickHandler clickHandler = new ClickHandler();

        /**
         * One instance serves both the click and the long click of the bound view.
         */
        private class ClickHandler implements View.OnClickListener, View.OnLongClickListener
        {
            @Override
            public void onClick(View view)
            {
                // A negative adapter position (NO_POSITION) means the holder no longer stands for
                // a current item, for example while it is being removed, so the tap is dropped.
                if (getAdapterPosition() < 0)
                    return;
                onItemClick();
            }

            @Override
            public boolean onLongClick(View view)
            {
                // Returning false leaves the long press unconsumed, the same as a rejected
                // onItemLongClick.
                if (getAdapterPosition() < 0)
                    return false;
                // The result of onItemLongClick becomes the consumed flag of the long press.
                return onItemLongClick();
            }
        }

        /**
         * Binds the click and long-click listeners to the whole item view.
         */
        @SuppressWarnings("WeakerAccess")
        public ItemViewHolder(View itemView)
        {
            this(itemView, true);
        }

        /**
         * Decides whether listeners go through the context's throttler. It is reached from the
         * constructor through bindClickListeners, so an override runs before the subclass's own
         * fields are assigned and must not rely on them.
         */
        protected boolean isWrapEnabled()
        {
            return true;
        }

        /**
         * When withClickListeners is false no listener is attached, and onItemClick and
         * onItemLongClick run only if a subclass wires them itself.
         */
        public ItemViewHolder(View itemView, boolean withClickListeners)
        {
            super(itemView);
            if (withClickListeners)
                bindClickListeners(0);
        }

        @SuppressWarnings("SameParameterValue")
        private void bindClickListeners(int childViewId)
        {
            // Id 0 stands for the item view itself; any other id is looked up among its children.
            final View listenedView = childViewId == 0 ? itemView : findChildView(childViewId);
            listenedView.setOnClickListener(wrapClickListener(clickHandler));
            listenedView.setOnLongClickListener(wrapLongClickListener(clickHandler));
        }

        /**
         * Returns a throttler only when wrapping is enabled and the view's context implements
         * Throttleable; a null result makes both wrap methods hand back the listener unchanged.
         */
        private ClickThrottler2 getListenerDecorator()
        {
            if (!isWrapEnabled())
                return null;
            final Context cxt = itemView.getContext();
            return cxt instanceof ClickThrottler2.Throttleable ?
                    ((ClickThrottler2.Throttleable) cxt).getThrottler() : null;
        }

        /**
         * The result type is inferred from the call site, so a wrong type fails with a
         * ClassCastException where the value is used, and an id not in the layout gives null.
         */
        @SuppressWarnings("UnusedReturnValue")
        protected final <V extends View> V findChildView(int id)
        {
            return itemView.findViewById(id);
        }

        /**
         * Return true if the click event is accepted
         */
        protected boolean onItemClick()
        {
            // Overrides can call super to reuse this filter check before doing their own work.
            return clickFilter.matches(this);
        }

        /**
         * Return true if the click event is accepted
         */
        protected boolean onItemLongClick()
        {
            return longClickFilter.matches(this);
        }

        /**
         * Null is stored as NONE so the filter can always be called without a null check.
         */
        public final void setClickFilter(HolderFilter clickFilter)
        {
            this.clickFilter = orNoFilter(clickFilter);
        }

        public final void setLongClickFilter(HolderFilter longClickFilter)
        {
            this.longClickFilter = orNoFilter(longClickFilter);
        }

        /**
         * Usable by subclasses for child views too, so those share the item view's throttling.
         */
        protected final View.OnClickListener wrapClickListener(View.OnClickListener listener)
        {
            ClickThrottler2 decorator = getListenerDecorator();
            return decorator != null ? decorator.throttleClickDefault(listener) : listener;
        }

        protected final View.OnLongClickListener wrapLongClickListener(View.OnLongClickListener listener)
        {
            ClickThrottler2 decorator = getListenerDecorator();
            return decorator != null ? decorator.throttleLongClickDefault(listener) : listener;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public interface HolderFilter
    {
        /**
         * Returns true when the holder meets the filter's condition.
         */
        boolean matches(ItemViewHolder holder);

        /**
         * Sentinel for no filter: it matches nothing, and isNoFilter treats it the same as null.
         */
        HolderFilter NONE = new HolderFilter()
        {
            @Override
            public boolean matches(ItemViewHolder holder)
            {
                return false;
            }
        };
    }

    public static boolean isNoFilter(HolderFilter filter)
    {
        return filter == null || filter == HolderFilter.NONE;
    }

    /**
     * Turns null into NONE; any other filter is returned as it is.
     */
    public static HolderFilter orNoFilter(HolderFilter holderFilter)
    {
        return holderFilter == null ? HolderFilter.NONE : holderFilter;
    }


    private final Activity activity;
    /**
     * The index in this list is the view type, so a subclass's getItemViewType must return values
     * from 0 to size() - 1 or the lookup in onCreateViewHolder fails.
     */
    private final List<? extends ViewHolderCreator<VH>> viewHolderCreators;
    /**
     * Insertion order is kept, so getSelectedPosition returns the position added first; duplicate
     * positions collapse into one.
     */
    private final LinkedHashSet<Integer> selectedPositions = new LinkedHashSet<>();

    /**
     * Keyed by view type; a type with no entry gives null from get, which the holder turns into
     * NONE.
     */
    private final SparseArray<HolderFilter> clickFilters = new SparseArray<>();
    private final SparseArray<HolderFilter> longClickFilters = new SparseArray<>();

    @SuppressWarnings("SameParameterValue")
    public SelectableAdapter(Activity activity, List<? extends ViewHolderCreator<VH>> viewHolderCreators)
    {
        super();
        ObjectHelper.checkNotNullWithMessage(activity, "activity == null");
        this.activity = activity;
        ObjectHelper.checkNotNullWithMessage(viewHolderCreators, "viewHolderCreators == null");
        this.viewHolderCreators = viewHolderCreators;
    }

    /**
     * Returns false and skips the rebind when nothing was selected.
     */
    @SuppressWarnings("UnusedReturnValue")
    public final boolean clearSelection()
    {
        if (selectedPositions.isEmpty())
            return false;
        selectedPositions.clear();
        notifyDataSetChanged();
        return true;
    }

    @SuppressWarnings("unused")
    public final int getSelectedPosition()
    {
        // For positions 5 and 2 added in that order this returns 5; an empty selection gives
        // NO_POSITION (-1).
        return !selectedPositions.isEmpty() ? selectedPositions.iterator().next() : RecyclerView.NO_POSITION;
    }

    public final Activity getActivity()
    {
        return activity;
    }

    @SuppressWarnings("WeakerAccess")
    protected final HolderFilter getClickFilter(int viewType)
    {
        // Null when no filter was set for this view type.
        return clickFilters.get(viewType);
    }

    @SuppressWarnings("WeakerAccess")
    protected final HolderFilter getLongClickFilter(int viewType)
    {
        return longClickFilters.get(viewType);
    }

    @SuppressWarnings("WeakerAccess")
    public void bindActivated(VH holder, int position)
    {
        // Only the position returned by getSelectedPosition is activated, so with several selected
        // positions just the first one shows as activated.
        holder.itemView.setActivated(position == getSelectedPosition());
    }

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        bindActivated(holder, position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType indexes the creator list directly.
        final VH holder = viewHolderCreators.get(viewType)
                .create(LayoutInflater.from(parent.getContext()), parent);
        // Filters are read only here, at creation, so a filter changed later reaches only holders
        // created afterwards.
        holder.setClickFilter(getClickFilter(viewType));
        holder.setLongClickFilter(getLongClickFilter(viewType));
        return holder;
    }

    public final boolean selectPosition(int position)
    {
        // NO_POSITION clears the selection instead of storing -1.
        if (position == RecyclerView.NO_POSITION)
            return clearSelection();

        // Example: with {4} selected, selectPosition(4) finds an equal set and returns false
        // without a rebind; selectPosition(7) replaces it with {7} and returns true.
        return setSelection(Collections.singleton(position));
    }

    public final boolean setSelection(Collection<Integer> newPositions)
    {
        // When newPositions is a set, equality ignores order, so the same positions in another
        // order count as unchanged.
        if (newPositions.equals(selectedPositions))
            return false;
        selectedPositions.clear();
        selectedPositions.addAll(newPositions);
        // The whole list rebinds because any row's activated state may have changed.
        notifyDataSetChanged();
        return true;
    }

    public final void setClickFilter(int viewType, HolderFilter filter)
    {
        // Null or NONE removes the entry, which later reads back as null and becomes NONE in new
        // holders.
        if (isNoFilter(filter))
            clickFilters.remove(viewType);
        else
            clickFilters.put(viewType, filter);
    }

    /**
     * Applies the filter to every view type from 0 to the creator count minus one.
     */
    public final void setAllClickFilters(HolderFilter filter)
    {
        for (int i = 0; i < viewHolderCreators.size(); i++)
        {
            setClickFilter(i, filter);
        }
    }

    public final void setLongClickFilter(int viewType, HolderFilter filter)
    {
        if (isNoFilter(filter))
            longClickFilters.remove(viewType);
        else
            longClickFilters.put(viewType, filter);
    }

    public final void setAllLongClickFilters(HolderFilter filter)
    {
        for (int i = 0; i < viewHolderCreators.size(); i++)
        {
            setLongClickFilter(i, filter);
        }
    }


    /**
     * Varargs form that wraps the filters in a list for the Iterable version.
     */
    public static boolean anyMatch(ItemViewHolder holder, HolderFilter... filters)
    {
        return anyMatch(holder, Arrays.asList(filters));
    }

    public static boolean anyMatch(ItemViewHolder holder, Iterable<HolderFilter> filters)
    {
        // Null and NONE entries are skipped; the first real match returns true, and an empty list
        // or one with no match gives false.
        for (HolderFilter filter : filters)
        {
            if (!isNoFilter(filter) && filter.matches(holder))
                return true;
        }
        return false;
    }
}
