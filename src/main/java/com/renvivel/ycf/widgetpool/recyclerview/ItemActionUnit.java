/*
 * Ties a DeletableRecyclerAdapter's delete mode to a touch barrier added over the activity's
 * window. ItemActionBuilder collects the activity, adapter, optional listener, select handler and
 * anchor view. build() creates a DeletionModeController and installs handlers on the adapter, so
 * entering delete mode by long click adds a BarrierView to the decor view and leaving it removes
 * that barrier. A barrier touch outside the anchor ends delete mode on both the adapter and the
 * controller, and the listener hears onDeletionStart and onDeletionEnd as the barrier comes and
 * goes.
 */
package com.renvivel.ycf.widgetpool.recyclerview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pf.common.utility.Log;

import w.BarrierView;

public final class ItemActionUnit {
    private final DeletableRecyclerAdapter<?,?> adapter;
    private final DeletionModeController deletionController;

    /**
     * The adapter flips its own flag before calling these handlers, so each one only adds or
     * removes the barrier. A null selectActionHandler is passed on unchanged and goes through the
     * adapter's orNoFilter.
     */
    private void bindHandlers(SelectableAdapter.HolderFilter selectActionHandler) {
        adapter.setDeleteActionHandler(new SelectableAdapter.HolderFilter() {
            @Override
            public boolean matches(SelectableAdapter.ItemViewHolder holder) {
                deletionController.showDeleteMode();
                return true;
            }
        });

        adapter.setNormalActionHandler(new SelectableAdapter.HolderFilter() {
            @Override
            public boolean matches(SelectableAdapter.ItemViewHolder holder) {
                deletionController.hideDeleteMode();
                return true;
            }
        });

        adapter.setDefaultActionHandler(selectActionHandler);
    }

    public boolean isDeleteMode() {
        return adapter.isDeleteMode();
    }

    /**
     * Adapter first, then barrier. Calling it again while already in delete mode has no further
     * effect: the adapter ignores a repeated mode, and showDeleteMode logs and returns.
     */
    public void enterDeleteMode() {
        adapter.enterDeleteMode();
        deletionController.showDeleteMode();
    }

    public void exitDeleteMode() {
        adapter.exitDeleteMode();
        deletionController.hideDeleteMode();
    }

    /**
     * The controller is built before bindHandlers because the handlers installed there call into
     * it.
     */
    private ItemActionUnit(ItemActionBuilder builder) {
        adapter = builder.adapter;
        deletionController = new DeletionModeController(builder);
        bindHandlers(builder.actionHandler);
    }

    private static final class DeletionModeController {

        private final Activity activity;
        private final View anchorView;
        private final DeletionModeListener listener;
        private final BarrierView.TouchListener touchListener;
        /**
         * Non-null exactly while this controller shows delete mode, which also keeps the barrier
         * from being added or removed twice.
         */
        private BarrierView barrierView;

        private ViewGroup getDecorView() {
            return (ViewGroup) activity.getWindow().getDecorView();
        }

        public void showDeleteMode() {
            if (barrierView != null) {
                Log.v("ItemActionUnit", "Already in deletion mode!!!");
                return;
            }
            barrierView = new BarrierView(activity);
            barrierView.setOnBarrierTouchListener(touchListener);
            barrierView.setAnchorView(anchorView);
            getDecorView().addView(barrierView);
            listener.onDeletionStart();
        }

        public void hideDeleteMode() {
            if (barrierView == null) {
                Log.v("ItemActionUnit", "Didn't start deletion mode!!!");
                return;
            }
            getDecorView().removeView(barrierView);
            barrierView = null;
            listener.onDeletionEnd();
        }

        private DeletionModeController(ItemActionBuilder builder) {
            activity = builder.activity;
            anchorView = builder.anchorView;
            final DeletableRecyclerAdapter<?, ?> adapter = builder.adapter;

            // A touch outside the anchor view leaves delete mode
            touchListener = new BarrierView.TouchListener() {
                @Override
                public boolean onBarrierTouch(View v, MotionEvent event, boolean anchor) {
                    if (anchor) {
                        return false;
                    }

                    // Both sides are ended here because a barrier touch does not go through the
                    // adapter's normalActionListener; hideDeleteMode then notifies the listener.
                    adapter.exitDeleteMode();
                    hideDeleteMode();
                    return true;
                }
            };
            // Falls back to DeletionModeListener.NONE when unset, so showDeleteMode and
            // hideDeleteMode call it without a null check.
            listener = builder.listener != null ? builder.listener : DeletionModeListener.NONE;
        }
    }

    /**
     * Only the activity and adapter are required; the listener, action handler and anchor view
     * stay null unless their setters are called.
     */
    public static final class ItemActionBuilder {
        private final Activity activity;
        private final DeletableRecyclerAdapter<?,?> adapter;
        private DeletionModeListener listener;
        private SelectableAdapter.HolderFilter actionHandler;
        private View anchorView;

        public ItemActionBuilder(Activity activity, DeletableRecyclerAdapter<?, ?> adapter) {
            this.activity = activity;
            this.adapter = adapter;
        }

        public ItemActionUnit build() {
            return new ItemActionUnit(this);
        }

        public ItemActionBuilder setActionHandler(SelectableAdapter.HolderFilter actionHandler) {
            this.actionHandler = actionHandler;
            return this;
        }

        public ItemActionBuilder setListener(DeletionModeListener listener) {
            this.listener = listener;
            return this;
        }

        public ItemActionBuilder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }
    }

    public interface DeletionModeListener {
        void onDeletionStart();
        void onDeletionEnd();

        DeletionModeListener NONE = new DeletionModeListener() {
            @Override
            public void onDeletionStart() {
            }

            @Override
            public void onDeletionEnd() {
            }
        };
    }
}
