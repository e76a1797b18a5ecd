/*
 * Abstract binding for the sticker list layout that exposes its back button, delete button,
 * sticker list, swipe layout and top bar as public final fields.
 */
package com.renvivel.ycf.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import w.SwipeRelativeLayout;

public abstract class StickerListBinding extends ViewDataBinding {
  public final View backButton;

  public final TextView deleteButton;

  public final RecyclerView stickerRecyclerView;

  /**
   * The implementation passes the layout's root view here.
   */
  public final SwipeRelativeLayout swipeLayout;

  public final RelativeLayout topBarArea;

  /**
   * The views arrive already resolved from the layout and are stored as given, and
   * _localFieldCount is handed straight to ViewDataBinding.
   */
  protected StickerListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View backButton, TextView deleteButton, RecyclerView stickerRecyclerView,
      SwipeRelativeLayout swipeLayout, RelativeLayout topBarArea) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.deleteButton = deleteButton;
    this.stickerRecyclerView = stickerRecyclerView;
    this.swipeLayout = swipeLayout;
    this.topBarArea = topBarArea;
  }
}
