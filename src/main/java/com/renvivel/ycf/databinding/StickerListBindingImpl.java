/*
 * Concrete binding for the sticker list layout, with no variables and no observed fields. It finds
 * its five views through the id map below and passes them to the base constructor. After that, its
 * only state is whether a rebind is pending. markDirty() sets the dirty flag and requests a
 * rebind, and executeBindings() only clears that flag, so hasPendingBindings() stays true until
 * the first bind.
 */
package com.renvivel.ycf.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivel.ycf.R;

import w.SwipeRelativeLayout;

public class StickerListBindingImpl extends StickerListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the array that mapBindings fills. Slot 0 is not listed here, and
     * the constructor takes it as the swipe layout.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.topBarArea, 1);
        sViewsWithIds.put(R.id.backBtn, 2);
        sViewsWithIds.put(R.id.deleteBtn, 3);
        sViewsWithIds.put(R.id.stickerRecyclerView, 4);
    }
    /**
     * Starting at -1 sets every bit, so a new binding reports pending work even before markDirty()
     * runs.
     */
    private long mDirtyFlags = -1L;

    public StickerListBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots are needed: the swipe layout at 0 plus the four ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private StickerListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[2]
            , (TextView) bindings[3]
            , (RecyclerView) bindings[4]
            , (SwipeRelativeLayout) bindings[0]
            , (RelativeLayout) bindings[1]
            );
        // Resets the swipe layout's tag, then setRootTag registers this binding on the root view.
        this.swipeLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so a bind only marks the binding as clean.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }

    /**
     * No layout variables: every id is accepted and nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    /**
     * No observable fields are bound (local field count 0), so no change needs a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
