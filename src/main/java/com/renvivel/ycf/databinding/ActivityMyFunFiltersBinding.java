/*
 * Gives the activity code direct, typed references to the views of the my-fun-filters layout. The
 * constructor fills a five-slot array from the view tree and casts each slot to its field. Slot 0
 * is the root SwipeRelativeLayout. Slots 1 to 4 come from the id table. The layout has no
 * variables, so a rebind only raises and clears the dirty flag.
 */
package com.renvivel.ycf.databinding;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivel.ycf.R;

import w.SwipeRelativeLayout;

public class ActivityMyFunFiltersBinding extends ViewDataBinding {

    private static final IncludedLayouts bindingComponent = null;
    /**
     * Maps each view id to its slot in the array mapBindings fills; slot 0 is kept for the root,
     * so the ids start at 1.
     */
    private static final SparseIntArray viewIndexById;

    static {
        viewIndexById = new SparseIntArray();
        viewIndexById.put(R.id.topBarArea, 1);
        viewIndexById.put(R.id.backBtn, 2);
        viewIndexById.put(R.id.deleteBtn, 3);
        viewIndexById.put(R.id.stickerRecyclerView, 4);
    }

    public final View backBtn;
    public final TextView deleteBtn;
    public final RecyclerView stickerRecyclerView;
    public final SwipeRelativeLayout swipeRootLayout;
    public final RelativeLayout topBarArea;
    /**
     * Starts at -1, with every bit set, so the binding reads as pending before invalidateAll runs;
     * after that only 1 or 0 is stored.
     */
    private long dirtyFlags = -1L;

    public ActivityMyFunFiltersBinding(DataBindingComponent component, View view) {
        super(component, view, 0);
        // Each cast below must match the view's type in the layout, or construction fails with a
        // ClassCastException.
        Object[] views = mapBindings(component, view, 5, bindingComponent, viewIndexById);
        this.backBtn = (View) views[2];
        this.deleteBtn = (TextView) views[3];
        this.stickerRecyclerView = (RecyclerView) views[4];
        this.swipeRootLayout = (SwipeRelativeLayout) views[0];
        this.swipeRootLayout.setTag(null);
        this.topBarArea = (RelativeLayout) views[1];
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    public static ActivityMyFunFiltersBinding bind(View view, DataBindingComponent component) {
        // A null or any other tag fails this check and throws with that tag in the message.
        if ("layout/activity_my_fun_filters_0".equals(view.getTag())) {
            return new ActivityMyFunFiltersBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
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
