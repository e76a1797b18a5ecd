package com.torletro.beautycircle.utility;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.apmem.tools.layouts.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of a post as bubbles in a flow layout (at most maxCount, no repeats). A tap on a
 * bubble selects it; removeLast selects the last bubble first and removes it on the next call,
 * so that a delete key takes a tag away only on its second press.
 */
public class FlowTagController {

    /** A bubble was tapped. */
    public interface OnTagTapListener {
        void onTagTap(View bubbleView);
    }

    /** A tag was added or removed. */
    public interface OnTagChangeListener {
        void onTagsChanged();
    }

    private static final int COLOR_NORMAL = Color.parseColor("#E0E0E0");
    private static final int COLOR_SELECTED = Color.parseColor("#F06292");

    private final int maxCount;
    private final FlowLayout layout;
    private final List<String> tags = new ArrayList<>();
    private final List<TextView> bubbles = new ArrayList<>();
    private TextView selected;
    private OnTagTapListener tapListener;
    private OnTagChangeListener changeListener;

    public FlowTagController(int maxCount, List<String> existingTags, FlowLayout layout) {
        this.maxCount = maxCount;
        this.layout = layout;
        if (existingTags != null) {
            for (String tag : existingTags) {
                add(tag);
            }
        }
    }

    public void setListeners(OnTagTapListener tapListener, OnTagChangeListener changeListener) {
        this.tapListener = tapListener;
        this.changeListener = changeListener;
    }

    public int getCount() {
        return tags.size();
    }

    public ArrayList<String> getTags() {
        return new ArrayList<>(tags);
    }

    /** Adds the tag (trimmed; empty, repeated or over the limit: nothing). */
    public void addTag(String tag) {
        if (add(tag)) {
            notifyChanged();
        }
    }

    /** Removes the last tag when it is selected, else selects it. */
    public void removeLast() {
        if (bubbles.isEmpty()) {
            return;
        }
        TextView last = bubbles.get(bubbles.size() - 1);
        if (selected == last) {
            bubbles.remove(last);
            tags.remove(tags.size() - 1);
            layout.removeView(last);
            selected = null;
            notifyChanged();
        } else {
            select(last);
        }
    }

    public void clearSelection() {
        select(null);
    }

    private boolean add(String tag) {
        String text = tag != null ? tag.trim() : null;
        if (TextUtils.isEmpty(text) || tags.contains(text) || tags.size() >= maxCount) {
            return false;
        }
        final TextView bubble = new TextView(layout.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                layout.getResources().getDisplayMetrics());
        bubble.setPadding(2 * padding, padding, 2 * padding, padding);
        bubble.setText(text);
        bubble.setTextColor(Color.BLACK);
        bubble.setBackgroundColor(COLOR_NORMAL);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(bubble);
                if (tapListener != null) {
                    tapListener.onTagTap(bubble);
                }
            }
        });
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        layout.addView(bubble, params);
        tags.add(text);
        bubbles.add(bubble);
        return true;
    }

    private void select(TextView bubble) {
        if (selected != null) {
            selected.setSelected(false);
            selected.setBackgroundColor(COLOR_NORMAL);
        }
        selected = bubble;
        if (bubble != null) {
            bubble.setSelected(true);
            bubble.setBackgroundColor(COLOR_SELECTED);
        }
    }

    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.onTagsChanged();
        }
    }
}
