/*
 * Drives a RecyclerView whose rows are built by a list of creators indexed by view type, and marks
 * the selected row as activated when it is bound. The adapter keeps per-view-type click and
 * long-click handlers in sparse arrays and copies them into each holder when that holder is
 * created. The holder's dispatcher forwards taps to those handlers, wrapped by the hosting
 * context's throttler when it offers one. Selection lives in an insertion-ordered set, and every
 * change to it rebinds all rows.
 */
package com.renvivel.ycf.widgetpool.recyclerview;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pf.common.objects.ObjectUtils;
import com.pf.common.utility.ClickThrottler2;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class BaseSelectionAdapter<VH extends BaseSelectionAdapter.BaseViewHolder> extends RecyclerView.Adapter {

    /**
     * Insertion order matters: the first element added is the one reported as the selected
     * position.
     */
    private final LinkedHashSet<Integer> selectedPositions = new LinkedHashSet<>();
    private final Activity activity;
    private final List<? extends ViewHolderCreator<VH>> viewHolderCreators;
    private final SparseArray<ActionHandler> clickHandlers = new SparseArray<>();
    private final SparseArray<ActionHandler> longClickHandlers = new SparseArray<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unchecked cast: holders come from newViewHolder, so they are expected to be VH
        // instances.
        onBindViewHolder((VH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public interface ViewHolderCreator<VH> {
        VH create(LayoutInflater inflater, ViewGroup parent);
    }

    public interface ActionHandler {
        /**
         * Shared no-op sentinel that returns false, so an unset long click is reported as not
         * consumed.
         */
        ActionHandler NONE = new ActionHandler() {

            @Override
            public boolean handle(BaseViewHolder viewHolder) {
                return false;
            }
        };

        boolean handle(BaseViewHolder viewHolder);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        private ActionHandler clickHandler = ActionHandler.NONE;
        private ActionHandler longClickHandler = ActionHandler.NONE;
        private final ClickDispatcher clickDispatcher = new ClickDispatcher();

        private class ClickDispatcher implements View.OnClickListener, View.OnLongClickListener {

            @Override
            public void onClick(View v) {
                // A negative adapter position means the holder is not bound to a current item, for
                // example while it is being removed, so the tap is dropped.
                if (getAdapterPosition() < 0) {
                    return;
                }

                onItemClick();
            }

            @Override
            public boolean onLongClick(View v) {
                if (getAdapterPosition() < 0) {
                    return false;
                }

                return onItemLongClick();
            }
        }

        public BaseViewHolder(View itemView) {
            this(itemView, true);
        }

        public BaseViewHolder(View itemView, boolean setupClick) {
            super(itemView);
            if (setupClick) {
                // Runs inside the constructor, so the throttler is looked up once, from the item
                // view's context at that moment.
                setupClickListeners(0);
            }
        }

        private void setupClickListeners(int targetId) {
            // A target id of zero or less means the whole row; any other id is looked up as a
            // child view.
            View target = (targetId <= 0 ? itemView : BaseViewHolder.this.findChildView(targetId));
            target.setOnClickListener(wrapClickListener(clickDispatcher));
            target.setOnLongClickListener(wrapLongClickListener(clickDispatcher));
        }

        private ClickThrottler2 getListenerDecorator() {
            Context ctx = itemView.getContext();
            if (ctx instanceof ClickThrottler2.Throttleable) {
                return ((ClickThrottler2.Throttleable) ctx).getThrottler();
            }
            return null;
        }

        protected final View.OnClickListener wrapClickListener(View.OnClickListener listener) {
            ClickThrottler2 throttler = getListenerDecorator();
            return throttler != null ? throttler.throttleClickDefault(listener) : listener;
        }

        protected final View.OnLongClickListener wrapLongClickListener(View.OnLongClickListener listener) {
            ClickThrottler2 throttler = getListenerDecorator();
            return throttler != null ? throttler.throttleLongClickDefault(listener) : listener;
        }

        @SuppressWarnings("unchecked")
        protected final <V extends View> V findChildView(final int id) {
            return (V) itemView.findViewById(id);
        }

        final public void setClickHandler(ActionHandler clickHandler) {
            // Null becomes NONE, so onItemClick never has to check for null.
            this.clickHandler = orDefault(clickHandler);
        }

        final public void setLongClickHandler(ActionHandler longClickHandler) {
            this.longClickHandler = orDefault(longClickHandler);
        }

        protected boolean onItemClick() {
            return clickHandler.handle(this);
        }

        protected boolean onItemLongClick() {
            return longClickHandler.handle(this);
        }
    }

    public BaseSelectionAdapter(Activity activity, List<? extends ViewHolderCreator<VH>> viewHolderCreators) {
        this.activity = ObjectUtils.requireNonNull(activity, "activity == null");
        this.viewHolderCreators = ObjectUtils.requireNonNull(viewHolderCreators, "viewHolderCreators == null");
    }

    public VH newViewHolder(ViewGroup parent, int viewType) {
        // The view type is used directly as an index into the creator list, so it must lie between
        // 0 and size minus 1; List.get throws otherwise.
        VH viewHolder = viewHolderCreators.get(viewType).create(LayoutInflater.from(parent.getContext()), parent);
        // The handler is copied into the holder now, so later calls to setClickHandler do not
        // reach holders that already exist. A view type with no entry yields null, which the
        // holder turns into NONE.
        viewHolder.setClickHandler(getClickHandler(viewType));
        viewHolder.setLongClickHandler(getLongClickHandler(viewType));
        return viewHolder;
    }

    public void onBindViewHolder(VH holder, int position) {
        // Only the first selected position is activated; with no selection this compares against
        // -1, which no bound position equals.
        holder.itemView.setActivated(position == getSelectedPosition());
    }

    public final Activity getActivity() {
        return activity;
    }

    final public void setClickHandler(int viewType, ActionHandler clickHandler) {
        // Null and NONE remove the entry rather than store it, so the array holds only handlers
        // that do something.
        if (isEmptyHandler(clickHandler)) {
            clickHandlers.remove(viewType);
        } else {
            clickHandlers.put(viewType, clickHandler);
        }
    }

    final public void setClickHandlerForAll(ActionHandler clickHandler) {
        // Covers every view type that has a creator, from 0 to size minus 1.
        for (int viewType = 0; viewType < viewHolderCreators.size(); ++viewType) {
            setClickHandler(viewType, clickHandler);
        }
    }

    final protected ActionHandler getClickHandler(int viewType) {
        return clickHandlers.get(viewType);
    }

    final public void setLongClickHandler(int viewType, ActionHandler clickHandler) {
        if (isEmptyHandler(clickHandler)) {
            longClickHandlers.remove(viewType);
        } else {
            longClickHandlers.put(viewType, clickHandler);
        }
    }

    final public void setLongClickHandlerForAll(ActionHandler longClickHandler) {
        for (int viewType = 0; viewType < viewHolderCreators.size(); ++viewType) {
            setLongClickHandler(viewType, longClickHandler);
        }
    }

    final protected ActionHandler getLongClickHandler(int viewType) {
        return longClickHandlers.get(viewType);
    }

    final public int getSelectedPosition() {
        // Returns -1 when nothing is selected.
        return !selectedPositions.isEmpty() ? selectedPositions.iterator().next() : -1;
    }

    final public boolean selectPosition(int position) {
        // Passing -1 clears the selection. For example, if {3} is already selected,
        // selectPosition(3) builds singleton {3}, which equals the set, so it returns false and
        // nothing is redrawn.
        return position == -1 ? clearSelection() : setSelectedPositions(Collections.singleton(position));
    }

    final public boolean setSelectedPositions(Collection<Integer> positions) {
        // Uses the argument's equals, so a Set holding the same elements in any order counts as no
        // change and skips the rebind.
        if (positions.equals(selectedPositions)) {
            return false;
        }

        selectedPositions.clear();
        // Duplicates in the argument collapse into one entry, and their first-seen order decides
        // which position getSelectedPosition reports.
        selectedPositions.addAll(positions);

        // Rebinds every row, so the activated state is recomputed everywhere.
        notifyDataSetChanged();
        return true;
    }

    final public boolean clearSelection() {
        if (selectedPositions.isEmpty()) {
            return false;
        }

        selectedPositions.clear();
        notifyDataSetChanged();
        return true;
    }

    public static boolean dispatch(BaseViewHolder viewHolder, Iterable<ActionHandler> actionHandlers) {
        for (ActionHandler handler : actionHandlers) {
            // Handlers run in order, skipping null and NONE. The first one that returns true stops
            // the loop, so later handlers run only when earlier ones decline.
            if (!isEmptyHandler(handler)) {
                if (handler.handle(viewHolder)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean dispatch(BaseViewHolder viewHolder, ActionHandler... actionHandlers) {
        return dispatch(viewHolder, Arrays.asList(actionHandlers));
    }

    public static ActionHandler orDefault(ActionHandler handler) {
        return handler == null ? ActionHandler.NONE : handler;
    }

    public static boolean isEmptyHandler(ActionHandler handler) {
        return handler == null || handler == ActionHandler.NONE;
    }
}
