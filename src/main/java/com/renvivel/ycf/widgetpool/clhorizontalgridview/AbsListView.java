package com.renvivel.ycf.widgetpool.clhorizontalgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListAdapter;

/**
 * The checked items of the horizontal grid: none, one or several, by choice mode. A checked
 * item's view is checked (Checkable) or activated.
 */
public abstract class AbsListView extends AdapterView<ListAdapter> {
    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    private int choiceMode = CHOICE_MODE_NONE;
    private final SparseBooleanArray checkedStates = new SparseBooleanArray();

    public AbsListView(Context context) {
        super(context);
    }

    public AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        clearChoices();
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    public void clearChoices() {
        checkedStates.clear();
        refreshCheckedViews();
    }

    /**
     * In single choice mode checking one item unchecks the others. Nothing happens in
     * CHOICE_MODE_NONE.
     */
    public void setItemChecked(int position, boolean checked) {
        if (choiceMode == CHOICE_MODE_NONE) {
            return;
        }
        if (choiceMode == CHOICE_MODE_SINGLE && checked) {
            checkedStates.clear();
        }
        if (checked) {
            checkedStates.put(position, true);
        } else {
            checkedStates.delete(position);
        }
        refreshCheckedViews();
    }

    public boolean isItemChecked(int position) {
        return checkedStates.get(position, false);
    }

    /**
     * The checked position in single choice mode, else INVALID_POSITION.
     */
    public int getCheckedItemPosition() {
        if (choiceMode == CHOICE_MODE_SINGLE && checkedStates.size() == 1) {
            return checkedStates.keyAt(0);
        }
        return INVALID_POSITION;
    }

    public SparseBooleanArray getCheckedItemPositions() {
        return choiceMode == CHOICE_MODE_NONE ? null : checkedStates.clone();
    }

    /**
     * A click in a choice mode checks the item (single) or toggles it (multiple) before the
     * listener hears of it.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            setItemChecked(position, true);
        } else if (choiceMode == CHOICE_MODE_MULTIPLE) {
            setItemChecked(position, !isItemChecked(position));
        }
        return super.performItemClick(view, position, id);
    }

    protected void refreshCheckedViews() {
        final int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            applyChecked(getChildAt(i), isItemChecked(first + i));
        }
    }

    protected static void applyChecked(View child, boolean checked) {
        if (child instanceof Checkable) {
            ((Checkable) child).setChecked(checked);
        } else {
            child.setActivated(checked);
        }
    }
}
