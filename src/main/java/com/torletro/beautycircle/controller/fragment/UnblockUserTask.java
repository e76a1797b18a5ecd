/*
 * Completion callback for an unblock request. On success it inverts the cached isBlocked flag, so
 * the overflow menu next offers block, and it shows the unblock toast. Failure and cancellation
 * are routed to an empty onFailure.
 */
package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.StringResourceIds;
import com.torletro.beautycircle.utility.ToastUtils;
import com.pf.common.utility.PromisedTask;

class UnblockUserTask extends PromisedTask.TaskCallback<Void>
{
    final BlockConfirmListener confirmListener;

    UnblockUserTask(BlockConfirmListener confirmListener) {
        super();
        this.confirmListener = confirmListener;
    }

    @Override
    public void onSuccess(Void args) {
        confirmListener.tokenCallback.menuItemListener.menuListener.fragment.userInfo.isBlocked = !confirmListener.tokenCallback.menuItemListener.menuListener.fragment.userInfo.isBlocked;
        ToastUtils.showCenterToast(StringResourceIds.bc_post_more_menu_unblock_toast);
    }

    @Override
    public void onFailure(int reason) {}

    @Override
    public void onCancel() {
        onFailure(PromisedTask.ERROR_CANCELLED);
    }
}
