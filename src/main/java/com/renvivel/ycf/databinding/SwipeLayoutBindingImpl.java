/*
 * Resolves the swipe layout's views by id into a five-slot array and hands them to
 * SwipeLayoutBinding. It keeps a dirty flag that its binding methods set and clear. No variables
 * or observable fields are bound, so executeBindings only clears the flag.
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

public class SwipeLayoutBindingImpl extends SwipeLayoutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Each id maps to its slot in the bindings array. Slot 0 is the root, which the private
        // constructor reads as rootLayout.
        sViewsWithIds.put(R.id.topBarArea, 1);
        sViewsWithIds.put(R.id.backBtn, 2);
        sViewsWithIds.put(R.id.deleteBtn, 3);
        sViewsWithIds.put(R.id.stickerRecyclerView, 4);
    }

    /**
     * -1 is nonzero, so hasPendingBindings reports true from construction until the first
     * executeBindings.
     */
    private long dirtyFlags = -1;

    public SwipeLayoutBindingImpl(DataBindingComponent bindingComponent, View view) {
        // 5 is the array size: the root plus the four mapped ids, the highest of which is slot 4.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds));
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0x0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    private SwipeLayoutBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slots are chosen by the id table, not by parameter order: backBtn is slot 2 and becomes
        // backButton, and topBarArea is slot 1 and becomes topBarLayout.
        super(bindingComponent, view, 0
            , (View) bindings[2]
            , (TextView) bindings[3]
            , (RecyclerView) bindings[4]
            , (SwipeRelativeLayout) bindings[0]
            , (RelativeLayout) bindings[1]
        );
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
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
