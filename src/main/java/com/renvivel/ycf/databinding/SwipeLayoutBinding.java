/*
 * Holds the views of a swipe layout as final fields: a back button, a delete text, a sticker list,
 * a top bar and the root. The generated subclass resolves these views and passes them to the
 * constructor, so none of them can be swapped later.
 */
package com.renvivel.ycf.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import w.SwipeRelativeLayout;

public abstract class SwipeLayoutBinding extends ViewDataBinding {
    @NonNull
    public final View backButton;
    @NonNull
    public final TextView deleteButton;
    @NonNull
    public final RecyclerView stickerRecyclerView;
    @NonNull
    public final SwipeRelativeLayout rootLayout;
    @NonNull
    public final RelativeLayout topBarLayout;

    /**
     * The view arguments are stored unchanged, and localFieldCount goes to ViewDataBinding; the
     * subclass passes 0.
     */
    protected SwipeLayoutBinding(Object bindingComponent, View root, int localFieldCount
        , View backButton, TextView deleteButton, RecyclerView stickerRecyclerView, SwipeRelativeLayout rootLayout
        , RelativeLayout topBarLayout
    ) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.deleteButton = deleteButton;
        this.stickerRecyclerView = stickerRecyclerView;
        this.rootLayout = rootLayout;
        this.topBarLayout = topBarLayout;
    }
}
