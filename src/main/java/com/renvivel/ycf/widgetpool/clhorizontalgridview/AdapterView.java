/*
 * Adapter view base for the horizontal grid whose item listeners receive this view type instead of
 * the platform one. Click and long-click listeners also implement the platform interfaces, and
 * default methods forward the platform-typed calls to the typed ones. Subclasses report events
 * through performItemClick, performItemLongClick and fireItemSelected, which read the three stored
 * listeners and do nothing useful when a listener is unset.
 */
package com.renvivel.ycf.widgetpool.clhorizontalgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

/**
 * The adapter view of the horizontal grid, with item listeners that receive this view type.
 */
public abstract class AdapterView<T extends Adapter> extends android.widget.AdapterView<T> {

    /**
     * Also a platform listener, so that setOnItemClickListener(null) picks this view's setter.
     */
    public interface OnItemClickListener extends android.widget.AdapterView.OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);

        /**
         * The platform-typed call is forwarded by casting its parent, so it works only when the
         * parent is one of these views, as it is for calls made from this class.
         */
        @Override
        default void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            onItemClick((AdapterView<?>) parent, view, position, id);
        }
    }

    /**
     * Also a platform listener, so that setOnItemLongClickListener(null) picks this view's setter.
     */
    public interface OnItemLongClickListener extends android.widget.AdapterView.OnItemLongClickListener {
        boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);

        @Override
        default boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            return onItemLongClick((AdapterView<?>) parent, view, position, id);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }

    /**
     * Held here, apart from the platform view's own listener fields; only the methods below read
     * them.
     */
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnItemSelectedListener itemSelectedListener;

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        // The view must be long-clickable to deliver long clicks, so setting any listener, null
        // included, turns this on.
        if (!isLongClickable()) {
            setLongClickable(true);
        }
        itemLongClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    /**
     * @return true when a listener handled the click
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Without a listener no click sound plays, and false tells the caller the click went
        // unhandled.
        if (itemClickListener == null) {
            return false;
        }
        playSoundEffect(android.view.SoundEffectConstants.CLICK);
        itemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    protected boolean performItemLongClick(View view, int position, long id) {
        // Gives false with no listener, otherwise whatever the listener returns.
        return itemLongClickListener != null && itemLongClickListener.onItemLongClick(this, view, position, id);
    }

    protected void fireItemSelected(View view, int position, long id) {
        if (itemSelectedListener == null) {
            return;
        }
        // A negative position such as INVALID_POSITION (-1) means no selection, so
        // onNothingSelected is called instead.
        if (position < 0) {
            itemSelectedListener.onNothingSelected(this);
        } else {
            itemSelectedListener.onItemSelected(this, view, position, id);
        }
    }
}
