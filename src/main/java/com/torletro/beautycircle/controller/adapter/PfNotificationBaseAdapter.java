/*
 * Adapts notification loading to a generic paging adapter, converting each server answer into the
 * ListResult page shape that the paging base works with. Subclasses supply the network call by
 * overriding loadNotifications; loadPage wraps its result, moving totalSize across and using items
 * as results. Clicks and long presses on an item are routed to two overridable hooks, processModel
 * and processNotification, which do nothing here.
 */
package com.torletro.beautycircle.controller.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;

import com.torletro.beautycircle.model.NotificationList;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.NetworkCommon;
import com.renvivel.model.Model;

@SuppressLint("ViewConstructor")
public abstract class PfNotificationBaseAdapter extends PfPagingArrayAdapter<NotificationList, PfNotificationListAdapter.ItemViewHolder> {
    /**
     * Kept alongside the base class so subclasses can reach the host activity and the callback
     * directly.
     */
    protected Activity activity;
    protected PfNotificationListAdapter.NotificationListCallback listener;

    PfNotificationBaseAdapter(Activity activity, ViewGroup gridView, int limit, int postItemLayout, String context, PfNotificationListAdapter.NotificationListCallback listener, boolean autoLoading) {
        super(activity, gridView, limit, postItemLayout, context, listener, autoLoading);
        this.activity = activity;
        this.listener = listener;
    }

    /** Loads one page of notifications; the subclass asks the server. */
    protected NetworkCommon.NetworkResult<NotificationList> loadNotifications(int offset, int limit, boolean forceReload) {
        // The default answer is null, which loadPage passes on as a null page, so a subclass that
        // skips this override yields no data.
        return null;
    }

    /** The notification answer (items) as a page of the paging adapter (results). */
    @Override
    protected ListResult<NotificationList> loadPage(int offset, int limit, boolean forceReload) {
        NetworkCommon.NetworkResult<NotificationList> answer = loadNotifications(offset, limit, forceReload);
        // A null answer is returned as null rather than as an empty page.
        if (answer == null) {
            return null;
        }
        ListResult<NotificationList> page = new ListResult<>();
        page.totalSize = answer.totalSize;
        // The answer's items list is assigned as the page's results, so both refer to the same
        // list object.
        page.results = answer.items;
        return page;
    }

    /** A tapped notification. */
    protected void processModel(Model data) {
    }

    /** A long-pressed notification. */
    protected void processNotification(Model data) {
    }

    @Override
    protected void onItemClick(NotificationList item) {
        // A tap hands the whole NotificationList item to processModel as a Model.
        processModel(item);
    }

    @Override
    protected void onItemLongClick(NotificationList item) {
        processNotification(item);
    }
}
