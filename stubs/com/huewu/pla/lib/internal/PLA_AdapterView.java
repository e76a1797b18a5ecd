package com.huewu.pla.lib.internal;

// Stand-in for the PLA ("Pinterest-like adapter view") MultiColumnListView library (com.huewu.pla, not served by any
// registry): the members the app calls. The library's own AdapterView base; here it rests on the framework's ListView,
// with the library's listener types, which hand on the list itself.

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

public abstract class PLA_AdapterView<T extends Adapter> extends ListView {

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public PLA_AdapterView(Context context) {
        super(context);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        super.setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performPlaItemClick(view, toPlaPosition(position), id);
            }
        });
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        super.setOnItemLongClickListener(listener == null ? null : new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return performPlaItemLongClick(view, toPlaPosition(position), id);
            }
        });
    }

    /** Position of the framework list (e.g. of a row) as the library counts it; the same by default. */
    protected int toPlaPosition(int listPosition) {
        return listPosition;
    }

    protected boolean performPlaItemClick(View view, int position, long id) {
        if (itemClickListener == null) {
            return false;
        }
        itemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    protected boolean performPlaItemLongClick(View view, int position, long id) {
        return itemLongClickListener != null && itemLongClickListener.onItemLongClick(this, view, position, id);
    }
}
