/*
 * Pages the circle groups of one circle from the network for the current user, whose id is unboxed
 * with Defaults.unboxLong before the call.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.network.ListResult;
import com.torletro.beautycircle.model.network.LiveReminderService;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Defaults;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

public class CircleGroupListAdapter extends PfCircleDetailListAdapter {
    /**
     * Stays null until setCircleId is called, and is passed to listCircleGroups as is.
     */
    private Long circleId = null;

    public CircleGroupListAdapter(Activity activity, ViewGroup parent, long userId, int size, PostActionListener listener) {
        super(activity, parent, userId, size, listener);
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    @Override
    protected ListResult<CircleDetail> fetchPage(int offsetIndex, int limit, boolean offline) {
        ListResult<CircleDetail> results = null;
        try {
            PromisedTask task = LiveReminderService.listCircleGroups(circleId, Defaults.unboxLong(AccountManager.getUserId()), offsetIndex, limit);
            results = (ListResult<CircleDetail>) task.get();
        } catch (Exception e) {
            Log.e("PfCircleGroupListAdapter", "", e);
        }
        return results;
    }
}
