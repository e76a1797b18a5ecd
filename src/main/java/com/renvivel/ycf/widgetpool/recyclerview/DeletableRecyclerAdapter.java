/*
 * Adds a delete mode to the list adapter: each view holder has a long-click action, a click action
 * and an overlay action, and which ones are live depends on the adapter-wide deleteMode flag.
 * Outside delete mode a long click runs deleteActionListener, which switches the flag on and then
 * calls the handler from setDeleteActionHandler. In delete mode a click or long click runs
 * normalActionListener, which switches it off and calls the normal handler, while the overlay runs
 * the default handler for selectable items. Each real mode change calls notifyDataSetChanged so
 * that bindItem rebinds every holder's actions for the new mode.
 */
package com.renvivel.ycf.widgetpool.recyclerview;

import android.app.Activity;
import android.view.View;

import java.util.List;

public class DeletableRecyclerAdapter<ITEM extends DeletableRecyclerAdapter.DeletableItem, VH extends DeletableRecyclerAdapter.DeletableViewHolder>
        extends ListRecyclerViewAdapter<ITEM, VH> {

    /**
     * Always returns true. The mode is switched before the handler runs, so the handler already
     * sees isDeleteMode() as false.
     */
    private final SelectableAdapter.HolderFilter normalActionListener = new HolderFilter() {
        @Override
        public boolean matches(ItemViewHolder holder) {
            setDeleteMode(false);
            normalActionHandler.matches(holder);
            return true;
        }
    };

    /**
     * Mirror of normalActionListener: turns delete mode on first, then calls deleteActionHandler,
     * and always returns true.
     */
    private final SelectableAdapter.HolderFilter deleteActionListener = new HolderFilter() {
        @Override
        public boolean matches(ItemViewHolder holder) {
            setDeleteMode(true);
            deleteActionHandler.matches(holder);
            return true;
        }
    };

    /**
     * All three handlers start as HolderFilter.NONE and are replaced only through the setters
     * below, which pass each value through orNoFilter.
     */
    private SelectableAdapter.HolderFilter deleteActionHandler = SelectableAdapter.HolderFilter.NONE;
    private SelectableAdapter.HolderFilter normalActionHandler = SelectableAdapter.HolderFilter.NONE;
    private SelectableAdapter.HolderFilter defaultActionHandler = SelectableAdapter.HolderFilter.NONE;
    /**
     * Shared by every holder; a holder's actions follow a change only after its next bind, which
     * the notifyDataSetChanged in setDeleteMode triggers.
     */
    private boolean deleteMode;

    public DeletableRecyclerAdapter(Activity activity, List<? extends ViewHolderCreator<VH>> creators) {
        super(activity, creators);
    }

    // In delete mode a click leaves it; otherwise a long click enters it
    private void bindItemActions(final ITEM item, final DeletableViewHolder holder) {
        if (isDeleteMode()) {
            holder.leftAction = SelectableAdapter.HolderFilter.NONE;
            holder.rightAction = normalActionListener;
            // Non-selectable items get HolderFilter.NONE as their overlay action even in delete
            // mode.
            holder.setCurrentAction(item.isSelectable() ? defaultActionHandler : SelectableAdapter.HolderFilter.NONE);
        } else {
            holder.leftAction = deleteActionListener;
            holder.rightAction = SelectableAdapter.HolderFilter.NONE;
            holder.setCurrentAction(SelectableAdapter.HolderFilter.NONE);
        }
    }

    final boolean isDeleteMode() {
        return deleteMode;
    }
    
    private void setDeleteMode(boolean deleteMode) {
        // Repeating the same mode is a no-op, so notifyDataSetChanged() runs only on a real change.
        if (this.deleteMode == deleteMode) {
            return;
        }
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public void bindItem(VH holder, int position) {
        super.bindActivated(holder, position);
        final ITEM item = getItem(position);
        // Actions are rebound after super.bindActivated on every bind.
        bindItemActions(item, holder);
    }

    final void setDefaultActionHandler(SelectableAdapter.HolderFilter defaultActionHandler) {
        this.defaultActionHandler = orNoFilter(defaultActionHandler);
    }

    final void setDeleteActionHandler(SelectableAdapter.HolderFilter deleteActionHandler) {
        this.deleteActionHandler = orNoFilter(deleteActionHandler);
    }

    final void setNormalActionHandler(HolderFilter normalActionHandler) {
        this.normalActionHandler = orNoFilter(normalActionHandler);
    }

    /**
     * Goes through setDeleteMode, so it only changes the flag and rebinds; unlike a long click, it
     * does not call deleteActionHandler.
     */
    final void enterDeleteMode() {
        setDeleteMode(true);
    }

    final void exitDeleteMode() {
        setDeleteMode(false);
    }

    public static abstract class DeletableItem implements ListItem {
        public abstract boolean isSelectable();
    }

    /**
     * Its three actions start as NONE and are reassigned by bindItemActions on every bind. With
     * the one-argument constructor overlayView is null, and setCurrentAction then only stores the
     * action.
     */
    public static class DeletableViewHolder extends ItemViewHolder {
        private final View overlayView;
        private SelectableAdapter.HolderFilter leftAction = SelectableAdapter.HolderFilter.NONE;
        private SelectableAdapter.HolderFilter rightAction = SelectableAdapter.HolderFilter.NONE;
        private SelectableAdapter.HolderFilter currentAction = SelectableAdapter.HolderFilter.NONE;

        public DeletableViewHolder(View itemView) {
            super(itemView);
            overlayView = null;
        }

        public DeletableViewHolder(View itemView, int overlayViewId) {
            super(itemView);
            overlayView = findChildView(overlayViewId);
            // The listener reads currentAction when the click fires, so rebinding changes what the
            // overlay does without installing a new listener.
            overlayView.setOnClickListener(wrapClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentAction.matches(DeletableViewHolder.this);
                }
            }));
        }

        @Override
        protected boolean onItemClick() {
            // rightAction is tried first; the base click handling runs only when anyMatch returns
            // false.
            return anyMatch(this, rightAction) || super.onItemClick();
        }

        @Override
        protected boolean onItemLongClick() {
            // Both actions are offered because bindItemActions sets exactly one of them to a live
            // listener per mode; the base long-click handling runs only when anyMatch returns
            // false.
            return anyMatch(this, leftAction, rightAction) || super.onItemLongClick();
        }

        final void setCurrentAction(SelectableAdapter.HolderFilter currentAction) {
            this.currentAction = SelectableAdapter.orNoFilter(currentAction);
            if (overlayView != null) {
                final boolean visible = !isNoFilter(this.currentAction);
                overlayView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }

        }
    }

}
