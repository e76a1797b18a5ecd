/*
 * Base RecyclerView adapter that makes view holders from a list of factories indexed by view type,
 * and wires per-view-type click and long-click handlers into each new holder. onCreateViewHolder
 * uses factories.get(viewType), so view types must run from 0 to factories.size()-1. Handlers live
 * in SparseArrays keyed by view type and are copied into a holder only when it is created, so a
 * handler set later reaches only holders created afterwards. Binding goes onBindViewHolder, then
 * onBindItem, then onBindCommon, which marks the row at the selected position as activated. Each
 * ViewHolder forwards clicks to its handler and ignores them while its adapter position is
 * negative.
 */
package com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pf.common.objects.ObjectHelper;

import java.util.LinkedHashSet;
import java.util.List;

/* Adapter for RecyclerView ONLY. Do NOT use this with old ListView component! */
public abstract class BaseRecyclerAdapter<V extends BaseRecyclerAdapter.ViewHolder> extends RecyclerView.Adapter<V> {

    private final Activity activity;
    /**
     * Insertion-ordered, so with several entries getSelectedPosition reports the one inserted
     * first.
     */
    private final LinkedHashSet<Integer> selectedPositions = new LinkedHashSet<Integer>();
    /**
     * A view type with no entry yields null from getClickHandler, which the holder turns into
     * ClickHandler.NONE.
     */
    private final SparseArray<ClickHandler> clickHandlers = new SparseArray<ClickHandler>();
    private final SparseArray<ClickHandler> longClickHandlers = new SparseArray<ClickHandler>();
    /**
     * The index in this list is the view type passed to onCreateViewHolder.
     */
    private final List<? extends ViewHolderFactory<V>> factories;

    public interface ViewHolderFactory<V> {
        V create(LayoutInflater inflater, ViewGroup parent);
    }

    public BaseRecyclerAdapter(Activity activity, List<? extends ViewHolderFactory<V>> factories) {
        this.activity = ObjectHelper.checkNotNull(activity);
        this.factories = ObjectHelper.checkNotNull(factories);
    }

    /**
     * Treats null and the NONE sentinel alike, so setClickHandler clears the entry for either.
     */
    public static boolean isEmptyHandler(ClickHandler clickHandler) {
        return (clickHandler == null) || (clickHandler == ClickHandler.NONE);
    }

    public static ClickHandler orEmpty(ClickHandler clickHandler) {
        return (clickHandler == null) ? ClickHandler.NONE : clickHandler;
    }

    /**
     * -1 means nothing is selected; adapter positions are never negative, so updateActivation then
     * activates no row.
     */
    public final int getSelectedPosition() {
        return selectedPositions.isEmpty() ? -1 : selectedPositions.iterator().next();
    }

    public final Activity getActivity() {
        return activity;
    }

    protected final ClickHandler getClickHandler(int viewType) {
        return clickHandlers.get(viewType);
    }

    protected final ClickHandler getLongClickHandler(int viewType) {
        return longClickHandlers.get(viewType);
    }

    /**
     * Writes the activated state on every bind, true or false, so a recycled view activated for
     * another position is reset.
     */
    public void updateActivation(V h, int position) {
        h.itemView.setActivated(position == this.getSelectedPosition());
    }


    @SuppressWarnings("unchecked")
    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A viewType that is not a valid index into factories makes List.get throw
        // IndexOutOfBoundsException.
        V h = factories.get(viewType).create(inflater, parent);
        // Handlers are read at creation time only; later setClickHandler calls do not reach
        // holders already created.
        h.setClickHandler(getClickHandler(viewType));
        h.setLongClickHandler(getLongClickHandler(viewType));
        return h;
    }

    @Override
    public void onBindViewHolder(V h, int position) {
        onBindItem(h, position);
    }

    /** Binds the row at position; by default only what every row shares (onBindCommon). */
    public void onBindItem(V h, int position) {
        onBindCommon(h, position);
    }

    /** What every row shares: the selected row shows activated. */
    protected void onBindCommon(V h, int position) {
        updateActivation(h, position);
    }

    /**
     * Null or NONE removes the stored handler, so holders created afterwards fall back to NONE.
     */
    public final void setClickHandler(int viewType, ClickHandler h) {
        if (isEmptyHandler(h)) {
            clickHandlers.remove(viewType);
        } else {
            clickHandlers.put(viewType, h);
        }
    }

    public final void setAllClickHandlers(ClickHandler h) {
        // Covers view types 0 to factories.size()-1, matching the factory indexes; long-click
        // handlers are left as they are.
        for (int i = 0; i < factories.size(); ++i) {
            setClickHandler(i, h);
        }
    }

    public interface ClickHandler {
        /**
         * Shared no-op handler returning false, so a long click with no handler is reported as not
         * consumed.
         */
        ClickHandler NONE = new ClickHandler() {
            @Override
            public boolean handle(ViewHolder holder) {
                return false;
            }
        };

        boolean handle(ViewHolder holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private class ClickListener implements View.OnClickListener, View.OnLongClickListener {
            @Override
            public void onClick(View v) {
                // A negative position, such as a holder no longer bound to an item, skips the
                // handler.
                if (ViewHolder.this.getAdapterPosition() < 0) {
                    return;
                }
                handleClick();
            }

            @Override
            public boolean onLongClick(View v) {
                // A negative getAdapterPosition() drops the event without calling the handler and
                // reports the long click as unconsumed.
                if (ViewHolder.this.getAdapterPosition() < 0) {
                    return false;
                }
                return handleLongClick();
            }
        }


        /**
         * Both start as NONE and orEmpty replaces null with NONE, so handleClick and
         * handleLongClick always have a handler to call.
         */
        private ClickHandler clickHandler = ClickHandler.NONE;
        private ClickHandler longClickHandler = ClickHandler.NONE;
        private final ClickListener clickListener = new ClickListener();

        public ViewHolder(View itemView) {
            this(itemView, true);
        }

        public ViewHolder(View itemView, boolean enableListener) {
            super(itemView);
            if (enableListener) {
                // Passing 0 makes setClickListeners attach to the whole itemView.
                setClickListeners(0);
            }
        }

        protected void setClickListeners(int subViewId) {
            // Any id of 0 or less means the root itemView; a positive id must name a view inside
            // itemView.
            View view = (subViewId <= 0) ? this.itemView : findView(subViewId);
            view.setOnClickListener(clickListener);
            view.setOnLongClickListener(clickListener);
        }

        @SuppressWarnings("unchecked")
        protected final <V extends View> V findView(int id) {
            // Unchecked cast to the caller's expected type, so a mismatch surfaces as a
            // ClassCastException where the result is used.
            return (V) itemView.findViewById(id);
        }

        protected boolean handleClick() {
            return clickHandler.handle(this);
        }

        protected boolean handleLongClick() {
            return longClickHandler.handle(this);
        }

        public final void setClickHandler(ClickHandler h) {
            clickHandler = orEmpty(h);
        }

        public final void setLongClickHandler(ClickHandler h) {
            longClickHandler = orEmpty(h);
        }

    }
}
