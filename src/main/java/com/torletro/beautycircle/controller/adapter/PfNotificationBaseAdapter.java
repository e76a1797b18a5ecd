package com.torletro.beautycircle.controller.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;

import com.torletro.beautycircle.model.NotificationList;

/**
 * Base for notification list adapters. It keeps its own references to the activity and item
 * listener, and passes both on to the paging adapter.
 */
@SuppressLint("ViewConstructor")
public abstract class PfNotificationBaseAdapter extends PfPagingArrayAdapter<NotificationList, PfNotificationListAdapter.ItemViewHolder> {
    protected Activity activity;
    protected PfNotificationListAdapter.ItemListener listener;

    PfNotificationBaseAdapter(Activity activity, ViewGroup gridView, int limit, int postItemLayout, String context, PfNotificationListAdapter.ItemListener listener, boolean autoLoading) {
        super(activity, gridView, limit, postItemLayout, context, listener, autoLoading);
        this.activity = activity;
        this.listener = listener;
    }
}
