package com.idunnololz.widgets;

// Stand-in for AnimatedExpandableListView (com.idunnololz.widgets, idunnololz's library, not served by any registry):
// the members the app calls. An ExpandableListView whose groups can open and close with an animation, and the adapter
// base it needs. The library grows or shrinks the children's height; this stand-in fades the group's visible children
// in after opening, or out before closing. The adapter's child hooks carry the names the app gives them
// (getRowView, getRowCount, getItemViewType, getViewTypeCount = the library's getRealChildView,
// getRealChildrenCount, getRealChildType, getRealChildTypeCount).

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class AnimatedExpandableListView extends ExpandableListView {
    private static final long ANIMATION_DURATION = 300L;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Opens the group; its children that come into view fade in. Returns whether the group opened. */
    public boolean expandGroupWithAnimation(final int groupPos) {
        boolean expanded = expandGroup(groupPos);
        post(new Runnable() {
            @Override
            public void run() {
                for (View child : visibleChildViews(groupPos)) {
                    child.setAlpha(0f);
                    child.animate().alpha(1f).setDuration(ANIMATION_DURATION).setListener(null);
                }
            }
        });
        return expanded;
    }

    /** Fades the group's visible children out, then closes the group. Returns whether it was open. */
    public boolean collapseGroupWithAnimation(final int groupPos) {
        if (!isGroupExpanded(groupPos)) {
            return false;
        }
        final List<View> children = visibleChildViews(groupPos);
        if (children.isEmpty()) {
            return collapseGroup(groupPos);
        }
        for (int i = 0; i < children.size(); i++) {
            final View child = children.get(i);
            final boolean last = i == children.size() - 1;
            child.animate().alpha(0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    child.animate().setListener(null);
                    if (last) {
                        collapseGroup(groupPos);
                        for (View v : children) {
                            v.setAlpha(1f);
                        }
                    }
                }
            });
        }
        return true;
    }

    private List<View> visibleChildViews(int groupPos) {
        List<View> views = new ArrayList<>();
        if (getExpandableListAdapter() == null || !isGroupExpanded(groupPos)) {
            return views;
        }
        int first = getFirstVisiblePosition();
        int count = getExpandableListAdapter().getChildrenCount(groupPos);
        for (int c = 0; c < count; c++) {
            int flat = getFlatListPosition(getPackedPositionForChild(groupPos, c));
            View view = getChildAt(flat - first);
            if (view != null && flat >= first) {
                views.add(view);
            }
        }
        return views;
    }

    /** The adapter base: groups as usual; children through the row hooks below. */
    public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRowView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRowCount(int groupPosition);

        public int getItemViewType(int groupPosition, int childPosition) {
            return 0;
        }

        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getRowView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRowCount(groupPosition);
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            return getItemViewType(groupPosition, childPosition);
        }

        @Override
        public final int getChildTypeCount() {
            return getViewTypeCount();
        }
    }
}
